/*
 * Decodes a 2-byte result code, then one full booking record read with readBooking; both are read
 * whatever the code's value.
 */
package travel.protocol;

import app.billing.Booking;
import app.errors.DecodeException;

public class SingleItemResult extends Packet {

	public int resultCode;
	public Booking item;

	public SingleItemResult() {
		messageType = 6;
        resultCode = 0;
        item = new Booking();
	}
	

	@Override
	public void decode(PacketBuffer write_buffer_01) throws DecodeException {

		resultCode = readShort(write_buffer_01);

		item = readBooking(write_buffer_01);
	}
}
