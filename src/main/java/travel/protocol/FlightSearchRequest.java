package travel.protocol;

import app.billing.Booking;
import app.billing.PriceItem;

public class FlightSearchRequest extends Packet {

    public String origin;
    public String destination;
    public String travelDate;
    public Booking catalogItem;
    public int adults;
    public int children;
    public PriceItem options;
    public int maxStops;
    public int pageNumber;
    public int sortOrder;

    public FlightSearchRequest()  {
        messageType = 52;
        catalogItem = new Booking();
        adults = 0;
        children = 0;
        options = new PriceItem();
        maxStops = 0;
        // Paging starts at 1 unless changed.
        pageNumber = 1;
        sortOrder = 0;
    }

    @Override
    public PacketBuffer encode() {
        PacketBuffer write_buffer = new PacketBuffer();
        write_buffer.appendBuffer(writeBooking(catalogItem));
        write_buffer.appendBuffer(writeShort(adults));
        write_buffer.appendBuffer(writeShort(children));
        write_buffer.appendBuffer(writePriceItem(options));
        write_buffer.appendBuffer(writeString(origin));
        write_buffer.appendBuffer(writeString(destination));
        write_buffer.appendBuffer(writeString(travelDate));
        write_buffer.appendBuffer(writeInt(maxStops));
        write_buffer.appendBuffer(writeInt(pageNumber));
        write_buffer.appendBuffer(writeInt(sortOrder));
        return write_buffer;
    }
}
