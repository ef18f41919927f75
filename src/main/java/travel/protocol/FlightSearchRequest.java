/*
 * Encodes a search request in this order: a booking record, two 2-byte numbers, the price options,
 * three strings and three 4-byte ints.
 */
package travel.protocol;

import app.billing.Booking;
import app.billing.PriceItem;

public class FlightSearchRequest extends Packet {

    public String serviceType;
    public String serviceDetails;
    public String channel;
    public Booking catalogItem;
    public int orderType;
    public int taxiId;
    public PriceItem options;
    public int priority;
    public int version;
    public int flags;

    /**
     * serviceType, serviceDetails and channel start null; set them before encode, because
     * writeString rejects null with a NullPointerException.
     */
    public FlightSearchRequest()  {
        messageType = 52;
        catalogItem = new Booking();
        orderType = 0;
        taxiId = 0;
        options = new PriceItem();
        priority = 0;
        version = 1;
        flags = 0;
    }

    @Override
    public PacketBuffer encode() {
        PacketBuffer write_buffer = new PacketBuffer();
        write_buffer.appendBuffer(writeBooking(catalogItem));
        write_buffer.appendBuffer(writeShort(orderType));
        write_buffer.appendBuffer(writeShort(taxiId));
        // Only the label, unit and rate of options reach the buffer: the label's 2-byte length
        // plus its bytes, then 2 bytes of unit and 4 of rate.
        write_buffer.appendBuffer(writePriceItem(options));
        write_buffer.appendBuffer(writeString(serviceType));
        write_buffer.appendBuffer(writeString(serviceDetails));
        write_buffer.appendBuffer(writeString(channel));
        write_buffer.appendBuffer(writeInt(priority));
        write_buffer.appendBuffer(writeInt(version));
        write_buffer.appendBuffer(writeInt(flags));
        return write_buffer;
    }
}
