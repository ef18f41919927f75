package travel.protocol;

import app.billing.Status;

public class ClockSync extends Packet {

    public long orderId;
    public Status state;



    public ClockSync() {
        // Body is 10 bytes: the 8-byte order id, then the 2-byte state code.
        messageType = 3;
        orderId = 0L;

        state = new Status();
    }


    @Override
    public PacketBuffer encode()  {
        PacketBuffer write_buffer_01 = new PacketBuffer();

        write_buffer_01.appendBuffer(writeLong(orderId));

        write_buffer_01.appendBuffer(writeStatus(state));

        return write_buffer_01;
    }


}
