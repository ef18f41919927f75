/*
 * Incoming packet of message type 4 whose body is a single short status.
 */
package travel.protocol;

import app.errors.DecodeException;

/**
 * Reply to ClockSync (a change of order state). status 1 means the change was accepted.
 */
public class SetOrderStateResult extends Packet {

    public int status;

    public SetOrderStateResult() {
        messageType = 4;
        status = 0;
    }

    @Override
    public void decode(PacketBuffer write_buffer_01) throws DecodeException {

        // The whole body is one short; status stays 0 until decode has run.
        status = readShort(write_buffer_01);
    }
}
