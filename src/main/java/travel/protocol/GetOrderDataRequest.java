package travel.protocol;

public class GetOrderDataRequest extends  Packet  {

    public long timestamp;

    public GetOrderDataRequest() {
        messageType = 5;
        timestamp = 0L;
    }

    @Override
    public PacketBuffer encode() {
        PacketBuffer write_buffer_01 = new PacketBuffer();

        write_buffer_01.appendBuffer(writeLong(timestamp));

        return write_buffer_01;
    }
}
