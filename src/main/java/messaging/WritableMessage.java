package messaging;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A stream that can write all it still holds to an OutputStream in one call.
 */
public interface WritableMessage {

    /** Writes what is left and returns the number of bytes written. */
    int writeTo(OutputStream out) throws IOException;
}
