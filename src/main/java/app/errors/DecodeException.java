/*
 * A checked exception with no message or cause.
 */
package app.errors;

/**
 * Thrown when a reply body is too short or cannot be read as the expected message.
 */
public class DecodeException extends Exception {

    public DecodeException() {
    }
}
