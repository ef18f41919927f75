/*
 * Checked exception that carries only a message, for the app's own error cases.
 */
package base;

/**
 * Base of the app's own checked exceptions.
 */
public class BaseException extends Exception {

    public BaseException(String message) {
        // Passes the message to Exception unchanged and adds no state of its own.
        super(message);
    }
}
