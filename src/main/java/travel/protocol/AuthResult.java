/*
 * Decodes a reply of three fields read in fixed order: a 2-byte result code, an 8-byte order id
 * and a length-prefixed UTF-8 token.
 */
package travel.protocol;

import app.errors.DecodeException;

public class AuthResult extends Packet {

    public int resultCode;
    public long orderId;
    public String token;

    public AuthResult() {
        messageType = 2;
        resultCode = 0;
        orderId = 0L;
        token = new String();
    }

    @Override
    public void decode(PacketBuffer write_buffer_01) throws DecodeException {

        resultCode = readShort(write_buffer_01);

        orderId = readLong(write_buffer_01);

        token = readString(write_buffer_01);
    }
}
