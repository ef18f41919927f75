package travel.protocol;

public class Location2 extends Packet {

    public String city;
    public String country;


    public Location2()  {
        messageType = 35;
        city = "";
        country = "";
    }

    @Override
    public PacketBuffer encode() {
        PacketBuffer write_buffer_01 = new PacketBuffer();

        write_buffer_01.appendBuffer(writeString(city));

        write_buffer_01.appendBuffer(writeString(country));

        return write_buffer_01;
    }
}
