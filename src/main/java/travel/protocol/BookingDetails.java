/*
 * Decodes a booking-details reply in fixed order: a status, a state code, a contact quote with
 * phone, a price, an arrival time, a seat count, a counted list of coordinate pairs and an end
 * date. Each field is read from the front of the buffer.
 */
package travel.protocol;

import app.billing.Quote;
import app.billing.Status;
import app.core.Coordinate;
import app.errors.DecodeException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookingDetails extends Packet {

    public int status;
    public Status state;
    public Quote contact;
    public double totalPrice;
    public Date arrivalTime;
    public int seatCount;
    public List route;
    public Date endDate;

    public BookingDetails() {
        messageType = 45;
        status = 0;
        state = new Status();
        contact = new Quote();
        totalPrice = 0.0;
        arrivalTime = new Date();
        seatCount = 0;
        route = new ArrayList();
        endDate = new Date();
    }


    @Override
    public void decode(PacketBuffer write_buffer_01) throws DecodeException {

        status = readShort(write_buffer_01);

        state = readStatus(write_buffer_01);

        contact = readQuoteWithPhone(write_buffer_01);

        totalPrice = readScaledDouble(write_buffer_01);

        arrivalTime = readDate(write_buffer_01);

        seatCount = readShort(write_buffer_01);

        // Each route point is two fixed-point ints, and Java evaluates arguments left to right, so
        // the first read becomes the first Coordinate argument. Points are appended to route, so
        // decode expects a fresh instance.
        int var_arraysize = readShort(write_buffer_01);
        for (int i = 0; i < var_arraysize; i++) {
            route.add(new Coordinate(readScaledDouble(write_buffer_01),readScaledDouble(write_buffer_01)));
        }

        endDate = readDate(write_buffer_01);

    }
}
