/*
 * Runtime error that carries only the given message text.
 */
package app.geo.errors;

public class MessageException extends RuntimeException {
    public MessageException(String message) {
        super(message);
    }
}
