/*
 * Encodes just the order id as 8 big-endian bytes; the default of zero sends eight zero bytes.
 */
package travel.protocol;

public class ServerClock  extends  Packet  {

    public long orderId;


    public ServerClock()  {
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
