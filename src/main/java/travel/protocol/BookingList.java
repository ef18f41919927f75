/*
 * Decodes a page number, then a 2-byte count and that many price items, each parsed by
 * readPriceItem in its fixed eleven-field layout.
 */
package travel.protocol;

import app.billing.PriceItem;
import app.errors.DecodeException;
import java.util.ArrayList;

public class BookingList extends  Packet  {

    public int	pageNumber;
    public ArrayList bookings;


    public BookingList()  {
        messageType = 51;
        pageNumber = 0;
        bookings = new ArrayList();
    }


    @Override
    public void decode(PacketBuffer write_buffer_01) throws DecodeException  {

        pageNumber = readShort(write_buffer_01);

        // The count is unsigned, 0 to 65535; zero leaves bookings empty.
        int var_arraysize = readShort(write_buffer_01);
        for (int i=0;i < var_arraysize; i++) {


            PriceItem var_newelement = readPriceItem(write_buffer_01);
            bookings.add(var_newelement);
        }
    }
}
