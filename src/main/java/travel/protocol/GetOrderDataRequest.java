package travel.protocol;

public class GetOrderDataRequest extends  Packet  {

    public long orderId;

    public GetOrderDataRequest() {
        messageType = 5;
        orderId = 0L;
    }

    @Override
    public PacketBuffer encode() {
        PacketBuffer write_buffer_01 = new PacketBuffer();

        write_buffer_01.appendBuffer(writeLong(orderId));

        return write_buffer_01;
    }
}
