/*
 * Encodes a labeled date range: the label as a 2-byte-length UTF-8 string, then the from and to
 * dates as 8-byte epoch milliseconds each.
 */
package travel.protocol;

import java.util.Date;

public class TravelWindowRequest  extends Packet  {
	public String label;
	public Date fromDate;
    public Date toDate;

	
	public TravelWindowRequest()  {
        messageType = 25;
		label = "";
        fromDate = new Date();
        toDate = new Date();
	}
	

	@Override
	public PacketBuffer encode()  {
		PacketBuffer write_buffer_01 = new PacketBuffer();

		write_buffer_01.appendBuffer(writeString(label));

		write_buffer_01.appendBuffer(writeDate(fromDate));

		write_buffer_01.appendBuffer(writeDate(toDate));

		return write_buffer_01;
	}
	

}
