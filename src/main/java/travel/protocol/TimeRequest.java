/*
 * Encodes only the order id, which writeLong writes as 8 big-endian bytes; nothing else is sent.
 */
package travel.protocol;

public class TimeRequest extends  Packet  {

    public long orderId;

    public TimeRequest() {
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
