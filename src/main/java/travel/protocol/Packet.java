/*
 * Base for all message types and home of the shared binary codec. Subclasses set messageType and
 * override decode, encode or both. Their decode calls the static read helpers in wire order, each
 * taking bytes from the front of a PacketBuffer, and their encode builds a fresh buffer from the
 * output of the matching write helpers. Numbers are big-endian, decimals are 32-bit fixed-point
 * with six places, dates are 8-byte epoch milliseconds and strings are a 2-byte length plus UTF-8.
 * Composite records such as bookings, quotes and price items are built from these primitives.
 */
package travel.protocol;

import app.billing.Balance;
import app.billing.BillDetails;
import app.billing.Booking;
import app.billing.PriceItem;
import app.billing.Quote;
import app.billing.Status;
import app.billing.Tier;
import app.errors.DecodeException;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

public abstract class Packet {

    /**
     * Each subclass constructor sets this, and getMessageType reads it; the base leaves it 0.
     */
    protected int messageType;

    public Packet() {
    }

    /**
     * Default for packets that are only sent: any attempt to decode them fails.
     */
    public void decode(PacketBuffer write_buffer_01) throws DecodeException {
        throw new DecodeException();
    }

    /**
     * Default for packets that are only received, and for fieldless ones: an empty body.
     */
    public PacketBuffer encode() {
        PacketBuffer write_buffer_01 = new PacketBuffer();
        return write_buffer_01;
    }

    /**
     * Reads seven fields: index, name, category, description, latitude, longitude and days. Unlike
     * readQuoteWithPhone, it does not read phone.
     */
    public static Quote readQuote(PacketBuffer write_buffer_01) throws DecodeException {
        Quote retval = new Quote();
        retval.index = readShort(write_buffer_01);
        retval.name = readString(write_buffer_01);
        retval.category = readString(write_buffer_01);
        retval.description = readString(write_buffer_01);
        retval.latitude = readScaledDouble(write_buffer_01);
        retval.longitude = readScaledDouble(write_buffer_01);
        retval.days = readShort(write_buffer_01);
        return retval;
    }

    /**
     * Same layout as readQuote, followed by one more string, phone.
     */
    public static Quote readQuoteWithPhone(PacketBuffer write_buffer_01) throws DecodeException {
        Quote retval = new Quote();
        retval.index = readShort(write_buffer_01);
        retval.name = readString(write_buffer_01);
        retval.category = readString(write_buffer_01);
        retval.description = readString(write_buffer_01);
        retval.latitude = readScaledDouble(write_buffer_01);
        retval.longitude = readScaledDouble(write_buffer_01);
        retval.days = readShort(write_buffer_01);
        retval.phone = readString(write_buffer_01);
        return retval;
    }

    /**
     * Writes phone last, so the output has the layout readQuoteWithPhone expects.
     */
    public static PacketBuffer writeQuote(Quote quote) {
        PacketBuffer write_buffer_01 = new PacketBuffer();
        write_buffer_01.appendBuffer(writeShort(quote.index));
        write_buffer_01.appendBuffer(writeString(quote.name));
        write_buffer_01.appendBuffer(writeString(quote.category));
        write_buffer_01.appendBuffer(writeString(quote.description));
        write_buffer_01.appendBuffer(writeScaledDouble(quote.latitude));
        write_buffer_01.appendBuffer(writeScaledDouble(quote.longitude));
        write_buffer_01.appendBuffer(writeShort(quote.days));
        write_buffer_01.appendBuffer(writeString(quote.phone));
        return write_buffer_01;
    }

    /**
     * Reads a 2-byte level, two 4-byte fixed-point weights and one byte of slots, 11 bytes per
     * tier; slots range from 0 to 255.
     */
    public static Tier readTier(PacketBuffer write_buffer_01) throws DecodeException {
        Tier retval = new Tier();
        retval.level = readShort(write_buffer_01);
        retval.minWeight = readScaledDouble(write_buffer_01);
        retval.maxWeight = readScaledDouble(write_buffer_01);
        retval.slots = readByte(write_buffer_01);
        return retval;
    }

    /**
     * The wire price is a single fixed-point int, so a Balance takes 4 bytes; 12.5 arrives as
     * 12500000.
     */
    public static Balance readPrice(PacketBuffer write_buffer_01) throws DecodeException {
        Balance retval = new Balance();
        retval.value = readScaledDouble(write_buffer_01);
        return retval;
    }

    /**
     * Reads one string and pairs it with the label the caller read earlier; the label consumes no
     * bytes here.
     */
    public static BillDetails readLabeled(PacketBuffer write_buffer_01, String retval_06) throws DecodeException {
        return new BillDetails(readString(write_buffer_01), retval_06);
    }

    /**
     * Any nonzero byte reads as true, so both 1 and 255 decode to true; an empty buffer throws
     * instead of yielding false.
     */
    public static boolean readBoolean(PacketBuffer write_buffer_01) throws DecodeException {
        if (write_buffer_01.size() < 1) {
            throw new DecodeException();
        }
        int retval = write_buffer_01.readUnsignedByte();
        return retval != 0;
    }


    /**
     * DataOutputStream writes true as 1 and false as 0. The stream is in memory, so the
     * IOException handler is not expected to run.
     */
    public static PacketBuffer writeBoolean(boolean value) {
        ByteArrayOutputStream ByteArrayStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(ByteArrayStream);
        try {
            dataOutputStream.writeBoolean(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new PacketBuffer(ByteArrayStream.toByteArray());

    }

    /**
     * Returns 0 to 255; the size check ensures readUnsignedByte never returns its -1 empty marker
     * here.
     */
    public static int readByte(PacketBuffer write_buffer_01) throws DecodeException {
        if (write_buffer_01.size() < 1) {
            throw new DecodeException();
        }
        return write_buffer_01.readUnsignedByte();
    }


    /**
     * Only the low 8 bits of value are written: 300 becomes 44.
     */
    public static PacketBuffer writeByte(int value) {
        ByteArrayOutputStream ByteArrayStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(ByteArrayStream);
        try {
            dataOutputStream.writeByte(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new PacketBuffer(ByteArrayStream.toByteArray());
    }


    /**
     * The 8 bytes are milliseconds since the epoch, as Date.getTime returns them, so dates
     * round-trip exactly with writeDate.
     */
    public static Date readDate(PacketBuffer write_buffer_01) throws DecodeException {
        return new Date(readLong(write_buffer_01));
    }

    public static PacketBuffer writeDate(Date value) {
        return writeLong(value.getTime());
    }

    /**
     * Reads eleven fields in this fixed order, mixing strings, 2-byte numbers, fixed-point values,
     * a boolean byte, a date and a 4-byte kind. Every read consumes bytes, so one wrong type
     * shifts all later fields.
     */
    public static PriceItem readPriceItem(PacketBuffer write_buffer_01) throws DecodeException {
        PriceItem retval = new PriceItem();
        retval.label = readString(write_buffer_01);
        retval.unit = readShort(write_buffer_01);
        retval.rate = readScaledDouble(write_buffer_01);
        retval.code = readString(write_buffer_01);
        retval.note = readString(write_buffer_01);
        retval.active = readBoolean(write_buffer_01);
        retval.used = readShort(write_buffer_01);
        retval.capacity = readShort(write_buffer_01);
        retval.amount = readScaledDouble(write_buffer_01);
        retval.validUntil = readDate(write_buffer_01);
        retval.kind = readInt(write_buffer_01);
        return retval;
    }

    /**
     * Writes only label, unit and rate: a 2-byte string length plus its bytes, then 2 bytes, then
     * 4 bytes.
     */
    public static PacketBuffer writePriceItem(PriceItem value) {
        PacketBuffer write_buffer_01 = new PacketBuffer();
        write_buffer_01.appendBuffer(writeString(value.label));

        write_buffer_01.appendBuffer(writeShort(value.unit));
        write_buffer_01.appendBuffer(writeScaledDouble(value.rate));


        return write_buffer_01;
    }

    // Fixed-point value with six decimal places, sent as a 32-bit int
    public static double readScaledDouble(PacketBuffer write_buffer_01) throws DecodeException {
        // Example: the int 1500000 divides to 1.5, and -2500000 gives -2.5.
        return readInt(write_buffer_01) / 1E06;
    }

    /**
     * Multiplies by one million and casts, which truncates toward zero: 1.2345678 becomes 1234567.
     * Values beyond about plus or minus 2147.48 saturate at the int limits.
     */
    public static PacketBuffer writeScaledDouble(double pack_var) {
        return writeInt((int) (pack_var * 1000000));
    }


     /**
      * Assembles four bytes big-endian in a long so no step overflows, then casts to int: bytes FF
      * FF FF FE give 4294967294, which casts to -2.
      */
     public static int readInt(PacketBuffer write_buffer_01) throws DecodeException {
        if (write_buffer_01.size() < 4) {
            throw new DecodeException();
        }

        long retval = write_buffer_01.readUnsignedByte();
        retval = (retval * 256) + write_buffer_01.readUnsignedByte();
        retval = (retval * 256) + write_buffer_01.readUnsignedByte();
        retval = (retval * 256) + write_buffer_01.readUnsignedByte();
        return (int) retval;
    }


    /**
     * DataOutputStream.writeInt emits four bytes, high byte first, the order readInt rebuilds.
     */
    public static PacketBuffer writeInt(int value) {
        ByteArrayOutputStream ByteArrayStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(ByteArrayStream);
        try {
            dataOutputStream.writeInt(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new PacketBuffer(ByteArrayStream.toByteArray());

    }




    /**
     * Reads eight bytes, high byte first. The running product wraps modulo 2^64 in a long, which
     * yields the two's-complement value, so eight FF bytes read as -1.
     */
    public static long readLong(PacketBuffer write_buffer)throws DecodeException {

        if (write_buffer.size() < 8 ) {
            throw new DecodeException();
        }

        long retval = write_buffer.readUnsignedByte();
        retval = (retval * 256) + write_buffer.readUnsignedByte();
        retval = (retval * 256) + write_buffer.readUnsignedByte();
        retval = (retval * 256) + write_buffer.readUnsignedByte();
        retval = (retval * 256) + write_buffer.readUnsignedByte();
        retval = (retval * 256) + write_buffer.readUnsignedByte();
        retval = (retval * 256) + write_buffer.readUnsignedByte();
        retval = (retval * 256) + write_buffer.readUnsignedByte();
        return retval;

    }

    /**
     * Writes eight big-endian bytes, the form that writeDate, readLong and readDate share.
     */
    public static PacketBuffer writeLong(long value)  {

        ByteArrayOutputStream ByteArrayStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(ByteArrayStream);
        try {
            dataOutputStream.writeLong(value);
        } catch (IOException e) {
            e.printStackTrace();
        }


        return new PacketBuffer(ByteArrayStream.toByteArray());

    }






    /**
     * Field order must match writeBooking exactly. regionId is 4 bytes here while the dates
     * are 8.
     */
    public static Booking readBooking(PacketBuffer packet_buffer) throws DecodeException {
        Booking retVal = new Booking();
        retVal.id = readLong(packet_buffer);
        retVal.status = readStatus(packet_buffer);
        retVal.customerPhone = readString(packet_buffer);
        retVal.customer = readString(packet_buffer);
        retVal.vehicle = readString(packet_buffer);
        retVal.fromStreet = readString(packet_buffer);
        retVal.fromHouseNumber = readString(packet_buffer);
        retVal.fromCity = readString(packet_buffer);
        // Each coordinate is a 4-byte fixed-point int, so precision stops at six decimal places.
        retVal.fromLatitude = readScaledDouble(packet_buffer);
        retVal.fromLongitude = readScaledDouble(packet_buffer);
        retVal.toStreet = readString(packet_buffer);
        retVal.toHouseNumber = readString(packet_buffer);
        retVal.toCity = readString(packet_buffer);
        retVal.toLatitude = readScaledDouble(packet_buffer);
        retVal.toLongitude = readScaledDouble(packet_buffer);
        retVal.startDate = readDate(packet_buffer);
        retVal.endDate = readDate(packet_buffer);
        retVal.comment = readString(packet_buffer);
        retVal.options = readString(packet_buffer);
        retVal.notes = readString(packet_buffer);
        retVal.regionId = readInt(packet_buffer);
        retVal.region = readString(packet_buffer);
        return retVal;
    }


    /**
     * Mirrors readBooking field for field; any change here needs the same change there, or every
     * later field is misread.
     */
    public static PacketBuffer writeBooking(Booking pack_var) {
        PacketBuffer write_buffer_01 = new PacketBuffer();
        write_buffer_01.appendBuffer(writeLong(pack_var.id));
        write_buffer_01.appendBuffer(writeStatus(pack_var.status));
        write_buffer_01.appendBuffer(writeString(pack_var.customerPhone));
        write_buffer_01.appendBuffer(writeString(pack_var.customer));
        write_buffer_01.appendBuffer(writeString(pack_var.vehicle));
        write_buffer_01.appendBuffer(writeString(pack_var.fromStreet));
        write_buffer_01.appendBuffer(writeString(pack_var.fromHouseNumber));
        write_buffer_01.appendBuffer(writeString(pack_var.fromCity));
        write_buffer_01.appendBuffer(writeScaledDouble(pack_var.fromLatitude));
        write_buffer_01.appendBuffer(writeScaledDouble(pack_var.fromLongitude));
        write_buffer_01.appendBuffer(writeString(pack_var.toStreet));
        write_buffer_01.appendBuffer(writeString(pack_var.toHouseNumber));
        write_buffer_01.appendBuffer(writeString(pack_var.toCity));
        write_buffer_01.appendBuffer(writeScaledDouble(pack_var.toLatitude));
        write_buffer_01.appendBuffer(writeScaledDouble(pack_var.toLongitude));
        write_buffer_01.appendBuffer(writeDate(pack_var.startDate));
        write_buffer_01.appendBuffer(writeDate(pack_var.endDate));
        write_buffer_01.appendBuffer(writeString(pack_var.comment));
        write_buffer_01.appendBuffer(writeString(pack_var.options));
        write_buffer_01.appendBuffer(writeString(pack_var.notes));
        // The cast to int fits regionId into 4 bytes and keeps only its low 32 bits.
        write_buffer_01.appendBuffer(writeInt((int) pack_var.regionId));
        write_buffer_01.appendBuffer(writeString(pack_var.region));
        return write_buffer_01;
    }


    /**
     * A Status is only its 2-byte code, read unsigned: 0 to 65535.
     */
    public static Status readStatus(PacketBuffer write_buffer_01) throws DecodeException {
        Status retval = new Status();
        retval.code = readShort(write_buffer_01);
        return retval;
    }


    public static PacketBuffer writeStatus(Status data) {
        PacketBuffer write_buffer_01 = new PacketBuffer();
        write_buffer_01.appendBuffer(writeShort(data.code));
        return write_buffer_01;
    }


    /**
     * Reads two bytes, high byte first, as unsigned: bytes 01 2C give 300 and FF FF give 65535,
     * never -1. A negative value written by writeShort therefore reads back positive, so -1
     * returns as 65535.
     */
    public static int readShort(PacketBuffer write_buffer_01) throws DecodeException {
        if (write_buffer_01.size() < 2) {
            throw new DecodeException();
        }

        int retval = write_buffer_01.readUnsignedByte();
        retval = (retval * 256) + write_buffer_01.readUnsignedByte();
        return retval;
    }


    /**
     * Writes the low 16 bits of number, high byte first.
     */
    public static PacketBuffer writeShort(int number) {
        ByteArrayOutputStream ByteArrayStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(ByteArrayStream);
        try {
            dataOutputStream.writeShort(number);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new PacketBuffer(ByteArrayStream.toByteArray());

    }

    /**
     * Reads a 2-byte unsigned length, then that many bytes, and decodes them as UTF-8; a length of
     * 0 gives an empty string. readByte checks each byte, so a length larger than what remains
     * throws DecodeException partway through.
     */
    public static String readString(PacketBuffer write_buffer_01) throws DecodeException {
        int size = readShort(write_buffer_01);
        byte[] retval = new byte[size];
        for (int i = 0; i < size; i++) {
            retval[i] = (byte) readByte(write_buffer_01);
        }

        try {
            return new String(retval, "UTF-8");
        }catch (UnsupportedEncodingException e){e.printStackTrace();}
        return String.valueOf(retval);
    }


    /**
     * Output is a 2-byte length plus standard UTF-8, the encoding readString decodes. data must be
     * non-null: getBytes throws NullPointerException, which the IOException handler does not catch.
     */
    public static PacketBuffer writeString(String data) {

        ByteArrayOutputStream ByteArrayStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(ByteArrayStream);

        try {
            byte[] bytes = data.getBytes("UTF-8");
            // The 2-byte length field holds at most 65535, so longer encodings are rejected. The
            // handler below prints the exception, and the method returns a buffer with no bytes at
            // all, not even a length.
            if (bytes.length > 65535) throw new UTFDataFormatException("encoded string too long: " + bytes.length + " bytes");
            dataOutputStream.writeShort(bytes.length);
            dataOutputStream.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new PacketBuffer(ByteArrayStream.toByteArray());
    }


    /**
     * Lets senders read the type that the subclass constructor set.
     */
    public int getMessageType() {
        return messageType;
    }
}
