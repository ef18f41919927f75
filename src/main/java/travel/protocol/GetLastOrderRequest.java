package travel.protocol;

import app.billing.Booking;

public class GetLastOrderRequest  extends Packet  {

    public Booking profile;

    public GetLastOrderRequest() {
        messageType = 14;
        profile = new Booking();
    }

    @Override
    public PacketBuffer encode() {
        PacketBuffer write_buffer_01 = new PacketBuffer();

        write_buffer_01.appendBuffer(writeCatalogItem(profile));

        return write_buffer_01;
    }
}
