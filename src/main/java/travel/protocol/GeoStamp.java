/*
 * Encodes a position report as a 2-byte kind, an 8-byte timestamp, and latitude and longitude as
 * fixed-point ints, 18 bytes in all.
 */
package travel.protocol;

import java.util.Date;

public class GeoStamp extends Packet {
	public int kind;
    public Date recordedAt;
	public double latitude;
	public double longitude;

	public GeoStamp() {
		messageType = 27;
		kind = 0;
        recordedAt = new Date();
		latitude = 0.0;
		longitude = 0.0;
	}

	@Override
	public PacketBuffer encode() {
		PacketBuffer write_buffer_01 = new PacketBuffer();

		write_buffer_01.appendBuffer(writeShort(kind));

		write_buffer_01.appendBuffer(writeDate(recordedAt));

		// Example: 1.5 degrees is sent as the int 1500000.
		write_buffer_01.appendBuffer(writeScaledDouble(latitude));

		write_buffer_01.appendBuffer(writeScaledDouble(longitude));

		return write_buffer_01;
	}
}
