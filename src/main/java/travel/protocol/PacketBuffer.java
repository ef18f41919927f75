/*
 * Holds bytes as a queue of Integers, each 0 to 255. Writers append at the end or prepend at the
 * front. Readers take bytes from the front, so reading consumes the buffer and decoding proceeds
 * strictly in wire order.
 */
package travel.protocol;

import java.util.Vector;

public class PacketBuffer {


    private Vector bytes = new Vector();


    public PacketBuffer() {

    }


    /**
     * Returns 0 for an empty buffer; otherwise an out-of-range index throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getByteAt(int index) {
        if (bytes.size() <= 0) {
            return 0;
        }
        return ((Integer) bytes.elementAt(index)).intValue();

    }

    public int readUnsignedByte() {

        if (bytes.size() > 0) {
            Integer b = (Integer) bytes.firstElement();
            bytes.removeElementAt(0);
            return ((char) b.intValue() & 0xFF);
        }

        // -1 marks an empty buffer; Packet's readers check size first, so they never see it.
        return -1;
    }


    public void writeByte(int x) {

        bytes.addElement(new Integer(x & 0xff));

    }


    public void appendBuffer(PacketBuffer other_buffer) {
        for (int i = 0; i < other_buffer.size(); i++) {

            bytes.addElement(new Integer(other_buffer.getByteAt(i)));

        }
    }


    public void prependBuffer(PacketBuffer other_buffer) {

        // Walking backward and inserting each byte at index 0 keeps the other buffer's order:
        // prepending [1,2] to [3] gives [1,2,3].
        for (int i = other_buffer.size() - 1; i >= 0; i--) {
            bytes.insertElementAt(new Integer(other_buffer.getByteAt(i)), 0);
        }

    }

    public int size() {
        return bytes.size();
    }

    public byte[] toByteArray() {
        byte[] byte_array = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            byte_array[i] = (byte) (((Integer) bytes.elementAt(i)).intValue() & 0xFF);
        }

        return byte_array;
    }

    public PacketBuffer(byte[] bytearray) {
        for (int i = 0; i < bytearray.length; i++) {
            bytes.addElement(new Integer((char) bytearray[i] & 0xFF));
        }
    }
}
