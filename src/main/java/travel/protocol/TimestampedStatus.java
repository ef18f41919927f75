/*
 * Decodes a 2-byte status and then an 8-byte order id, ten bytes in all; fewer bytes raise
 * DecodeException.
 */
package travel.protocol;

import app.errors.DecodeException;

public class TimestampedStatus extends Packet {

	public int status;
	public long	orderId;

	public TimestampedStatus() {
		messageType = 15;
        status = 0;
        orderId = 0L;
	}
	


	@Override
	public void decode(PacketBuffer write_buffer_01) throws DecodeException {

		status = readShort(write_buffer_01);


		orderId = readLong(write_buffer_01);

	}
}
