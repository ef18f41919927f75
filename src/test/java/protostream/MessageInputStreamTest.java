/*
 * Checks MessageInputStream over a protobuf StringValue against the message's own toByteArray:
 * available, read and writeTo together must yield exactly those bytes, once. Every stream here is
 * built with null as its second argument.
 */
package protostream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.protobuf.StringValue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class MessageInputStreamTest {

    private final StringValue value = StringValue.of("a message of some length");
    private final byte[] bytes = value.toByteArray();

    private MessageInputStream stream() {
        // Each call gives a new stream starting at the first byte.
        return new MessageInputStream(value, null);
    }

    @Test
    public void streamsWholeMessage() throws Exception {
        MessageInputStream in = stream();
        assertEquals(bytes.length, in.available());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(bytes.length, in.writeTo(out));
        assertArrayEquals(bytes, out.toByteArray());
        // writeTo after the end writes nothing and returns 0.
        assertEquals(0, in.writeTo(out));

        byte[] buffer = new byte[bytes.length + 4];
        // Asking for length+2 bytes at offset 2 still returns only the message's length.
        assertEquals(bytes.length, stream().read(buffer, 2, bytes.length + 2));
        assertArrayEquals(bytes, Arrays.copyOfRange(buffer, 2, bytes.length + 2));
    }

    @Test
    public void streamsMessageInParts() throws Exception {
        MessageInputStream in = stream();
        byte[] buffer = new byte[bytes.length];
        assertEquals(5, in.read(buffer, 0, 5));
        // Bulk read of 5, then a single byte, then writeTo for the rest, so available falls to
        // length-6 and read then returns -1.
        buffer[5] = (byte) in.read();
        assertEquals(bytes.length - 6, in.available());
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        in.writeTo(rest);
        System.arraycopy(rest.toByteArray(), 0, buffer, 6, bytes.length - 6);
        assertArrayEquals(bytes, buffer);
        assertEquals(-1, in.read());
    }
}
