/*
 * Encodes a booking snapshot by concatenating, in this order, the creation time, the revision, the
 * region code, the full booking record and a contact quote with phone.
 */
package travel.protocol;

import app.billing.Booking;
import app.billing.Quote;
import app.billing.Status;
import java.util.Date;

public class BookingInfo extends Packet {

    public Date createdAt;
    public long revision;
    public Status region;
    public Booking itinerary;
    public Quote contact;


    public BookingInfo() {
        messageType = 254;
        createdAt = new Date();
        revision = 0L;
        region = new Status();
        itinerary = new Booking();
        contact = new Quote();
    }

    @Override
    public PacketBuffer encode() {
        PacketBuffer write_buffer_01 = new PacketBuffer();

        write_buffer_01.appendBuffer(writeDate(createdAt));

        write_buffer_01.appendBuffer(writeLong(revision));

        write_buffer_01.appendBuffer(writeStatus(region));

        write_buffer_01.appendBuffer(writeBooking(itinerary));

        // writeQuote ends with phone, so a receiver must parse this part with the
        // readQuoteWithPhone layout.
        write_buffer_01.appendBuffer(writeQuote(contact));


        return write_buffer_01;
    }
}
