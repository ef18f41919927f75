package travel.protocol;

public class GetOrderStatusRequest  extends  Packet  {

    public long orderId;


    public GetOrderStatusRequest()  {
        messageType = 44;
        orderId = 0L;
    }


    @Override
    public PacketBuffer encode() {
        PacketBuffer write_buffer_01 = new PacketBuffer();

        write_buffer_01.appendBuffer(writeLong(orderId));

        return write_buffer_01;
    }


}
