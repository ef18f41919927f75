/*
 * Encodes one string, the account id, as a 2-byte length plus UTF-8 bytes; an empty id gives just
 * two zero bytes.
 */
package travel.protocol;

public class Notice extends  Packet  {


    public String accountId;




    public Notice()  {
        messageType = 50;
        accountId = "";


    }


    @Override
    public PacketBuffer encode()  {
        PacketBuffer write_buffer_01 = new PacketBuffer();

        write_buffer_01.appendBuffer(writeString(accountId));


        return write_buffer_01;
    }


}
