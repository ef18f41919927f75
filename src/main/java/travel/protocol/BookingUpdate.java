/*
 * Decodes a booking change in fixed order: update time, 8-byte version, region code, the full
 * booking record and a contact quote including phone.
 */
package travel.protocol;

import app.billing.Booking;
import app.billing.Quote;
import app.billing.Status;
import app.errors.DecodeException;
import java.util.Date;

public class BookingUpdate extends Packet {

    public Date updatedAt;
    public long version;
    public Status region;
    public Booking itinerary;
    public Quote contact;

    public BookingUpdate() {
        messageType = 255;
        updatedAt = new Date();
        version = 0L;
        region = new Status();
        itinerary = new Booking();
        contact = new Quote();
    }

    @Override
    public void decode(PacketBuffer write_buffer_01) throws DecodeException {

        updatedAt = readDate(write_buffer_01);

        version = readLong(write_buffer_01);

        region = readStatus(write_buffer_01);

        itinerary = readBooking(write_buffer_01);

        // Uses the phone-bearing quote layout; reading with readQuote instead would leave the
        // phone bytes unread.
        contact = readQuoteWithPhone(write_buffer_01);
    }
}
