package travel.protocol;

import app.billing.Booking;
import app.billing.PriceItem;

public class BookingRequest extends Packet {

    public Booking itinerary;
    public String email;
    public int adults;
    public int children;
	public double budget;
	public boolean refundable;
	public PriceItem options;
    public String note;
    public String firstName;
    public String lastName;
    public String phone;
    public int retryCount;
    public int version;
    public int flags;

	public BookingRequest()  {
        messageType = 54;
        itinerary = new Booking();
        email = "";
        adults = 0;
        children = 0;
        budget = 0.0;
        refundable = false;
        options = new PriceItem();
        note = "";
        retryCount = 0;
        // version defaults to 1, not 0.
        version = 1;
        flags = 0;
    }

	@Override
	public PacketBuffer encode()  {
		PacketBuffer write_buffer_01 = new PacketBuffer();

        write_buffer_01.appendBuffer(writeBooking(itinerary));

        write_buffer_01.appendBuffer(writeString(email));

        write_buffer_01.appendBuffer(writeShort(adults));

        write_buffer_01.appendBuffer(writeShort(children));

        write_buffer_01.appendBuffer(writeScaledDouble(budget));

        write_buffer_01.appendBuffer(writeBoolean(refundable));

        write_buffer_01.appendBuffer(writePriceItem(options));

        write_buffer_01.appendBuffer(writeString(note));

        write_buffer_01.appendBuffer(writeString(firstName));

        write_buffer_01.appendBuffer(writeString(lastName));

        write_buffer_01.appendBuffer(writeString(phone));

        write_buffer_01.appendBuffer(writeInt(retryCount));

        write_buffer_01.appendBuffer(writeInt(version));

        write_buffer_01.appendBuffer(writeInt(flags));

		return write_buffer_01;
	}
}
