package travel.protocol;

public class GetOrderIdsRequest extends  Packet  {
	
	public String userId;

	public GetOrderIdsRequest() {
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
