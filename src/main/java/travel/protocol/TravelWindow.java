/*
 * Encodes a named date range: the name as length-prefixed UTF-8, then the start and end as 8-byte
 * millisecond timestamps from Date.getTime.
 */
package travel.protocol;

import java.util.Date;

public class TravelWindow extends  Packet {
	public String name;
	public Date startDate;
    public Date endDate;



    public TravelWindow() {
        messageType = 22;
		name = "";
        startDate = new Date();
        endDate = new Date();
	}
	

	@Override
	public PacketBuffer encode()  {
		PacketBuffer write_buffer_01 = new PacketBuffer();

		// An empty name makes the whole body 18 bytes: 2 for the length plus 8 for each date.
		write_buffer_01.appendBuffer(writeString(name));

		write_buffer_01.appendBuffer(writeDate(startDate));

		write_buffer_01.appendBuffer(writeDate(endDate));

		return write_buffer_01;
	}
	

}
