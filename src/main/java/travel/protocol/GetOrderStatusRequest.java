package travel.protocol;

public class GetOrderStatusRequest  extends  Packet  {

    public long timestamp;


    public GetOrderStatusRequest()  {
        messageType = 44;
        timestamp = 0L;
    }


    @Override
    public PacketBuffer encode() {
        PacketBuffer write_buffer_01 = new PacketBuffer();

        write_buffer_01.appendBuffer(writeLong(timestamp));

        return write_buffer_01;
    }


}
