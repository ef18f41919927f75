package travel.protocol;

import app.billing.Status;

public class SetOrderStateRequest extends Packet {

    public long timestamp;
    public Status session;



    public SetOrderStateRequest() {
        // Body is 10 bytes: an 8-byte timestamp, then the 2-byte session code.
        messageType = 3;
        timestamp = 0L;

        session = new Status();
    }


    @Override
    public PacketBuffer encode()  {
        PacketBuffer write_buffer_01 = new PacketBuffer();

        write_buffer_01.appendBuffer(writeLong(timestamp));

        write_buffer_01.appendBuffer(writeRecordRef(session));

        return write_buffer_01;
    }


}
