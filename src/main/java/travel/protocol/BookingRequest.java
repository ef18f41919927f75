/*
 * Encodes a booking request, appended in this order: the booking record, the user id, two 2-byte
 * numbers, the budget as fixed-point, an address flag byte, the price options, four strings and
 * three 4-byte ints.
 */
package travel.protocol;

import app.billing.Booking;
import app.billing.PriceItem;

public class BookingRequest extends Packet {

    public Booking itinerary;
    public String userId;
    public int orderType;
    public int taxiId;
	public double budget;
	public boolean addressesValid;
	public PriceItem options;
    public String note;
    public String serviceType;
    public String serviceDetails;
    public String channel;
    public int priority;
    public int version;
    public int flags;

	/**
	 * serviceType, serviceDetails and channel are left null here; set them before encode, since
	 * writeString needs non-null input.
	 */
	public BookingRequest()  {
        messageType = 54;
        itinerary = new Booking();
        userId = "";
        orderType = 0;
        taxiId = 0;
        budget = 0.0;
        addressesValid = false;
        options = new PriceItem();
        note = "";
        priority = 0;
        version = 1;
        flags = 0;
    }

	@Override
	public PacketBuffer encode()  {
		PacketBuffer write_buffer_01 = new PacketBuffer();

        write_buffer_01.appendBuffer(writeBooking(itinerary));

        write_buffer_01.appendBuffer(writeString(userId));

        // writeShort keeps only the low 16 bits, so orderType and taxiId must lie in 0 to 65535 to
        // decode unchanged.
        write_buffer_01.appendBuffer(writeShort(orderType));

        write_buffer_01.appendBuffer(writeShort(taxiId));

        write_buffer_01.appendBuffer(writeScaledDouble(budget));

        write_buffer_01.appendBuffer(writeBoolean(addressesValid));

        // writePriceItem emits only the label, unit and rate of options.
        write_buffer_01.appendBuffer(writePriceItem(options));

        write_buffer_01.appendBuffer(writeString(note));

        write_buffer_01.appendBuffer(writeString(serviceType));

        write_buffer_01.appendBuffer(writeString(serviceDetails));

        write_buffer_01.appendBuffer(writeString(channel));

        write_buffer_01.appendBuffer(writeInt(priority));

        write_buffer_01.appendBuffer(writeInt(version));

        write_buffer_01.appendBuffer(writeInt(flags));

		return write_buffer_01;
	}
}
