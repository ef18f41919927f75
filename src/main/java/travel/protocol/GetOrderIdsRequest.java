package travel.protocol;

public class GetOrderIdsRequest extends  Packet  {
	
	public String text;

	public GetOrderIdsRequest() {
		messageType = 20;
		text = "";
	}
	

	@Override
	public PacketBuffer encode() {
		PacketBuffer write_buffer_01 = new PacketBuffer();

		write_buffer_01.appendBuffer(writeString(text));

		return write_buffer_01;
	}
	

}
