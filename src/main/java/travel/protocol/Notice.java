package travel.protocol;

public class Notice extends  Packet  {


    public String message;




    public Notice()  {
        messageType = 50;
        message = "";


    }


    @Override
    public PacketBuffer encode()  {
        PacketBuffer write_buffer_01 = new PacketBuffer();

        write_buffer_01.appendBuffer(writeString(message));


        return write_buffer_01;
    }


}
