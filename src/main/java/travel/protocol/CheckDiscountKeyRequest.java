/*
 * Outgoing packet of message type 35 that carries a discount key and an account id, encoded as two
 * strings.
 */
package travel.protocol;

public class CheckDiscountKeyRequest extends Packet {

    public String key;
    public String accountId;


    public CheckDiscountKeyRequest()  {
        messageType = 35;
        // Both fields start as empty strings, so encoding an unfilled request writes two empty
        // strings, not nulls.
        key = "";
        accountId = "";
    }

    @Override
    public PacketBuffer encode() {
        PacketBuffer write_buffer_01 = new PacketBuffer();

        // The field order here is the order on the wire: key first, then accountId.
        write_buffer_01.appendBuffer(writeString(key));

        write_buffer_01.appendBuffer(writeString(accountId));

        return write_buffer_01;
    }
}
