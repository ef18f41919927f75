/*
 * Encodes only userId as a length-prefixed UTF-8 string; the default empty value yields two zero
 * bytes.
 */
package travel.protocol;

public class StatusText extends  Packet  {
	
	public String userId;

	public StatusText() {
		messageType = 20;
		userId = "";
	}
	

	@Override
	public PacketBuffer encode() {
		PacketBuffer write_buffer_01 = new PacketBuffer();

		write_buffer_01.appendBuffer(writeString(userId));

		return write_buffer_01;
	}
	

}
