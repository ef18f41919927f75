/*
 * Encodes a single booking record with writeBooking, so the receiver can parse it in readBooking's
 * matching field order.
 */
package travel.protocol;

import app.billing.Booking;

public class ProfileInfo  extends Packet  {

    public Booking profile;

    public ProfileInfo() {
        messageType = 14;
        profile = new Booking();
    }

    @Override
    public PacketBuffer encode() {
        PacketBuffer write_buffer_01 = new PacketBuffer();

        write_buffer_01.appendBuffer(writeBooking(profile));

        return write_buffer_01;
    }
}
