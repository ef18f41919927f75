/*
 * Decodes a 2-byte code, a price item in readPriceItem's eleven-field layout, then a trailing
 * label string, taking them from the front of the buffer in that order.
 */
package travel.protocol;

import app.billing.PriceItem;
import app.errors.DecodeException;

public class TicketInfo extends Packet {

    public int code;
    public PriceItem details;
    public String label;

    public TicketInfo()  {
        messageType = 36;
        code = 0;
        details = new PriceItem();
        label = "";
    }

    @Override
    public void decode(PacketBuffer write_buffer_01) throws DecodeException  {

        code = readShort(write_buffer_01);

        details = readPriceItem(write_buffer_01);

        label = readString(write_buffer_01);
    }
}
