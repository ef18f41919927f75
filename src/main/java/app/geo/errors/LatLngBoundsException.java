/*
 * Runtime error reporting how many items could not form a LatLngBounds.
 */
package app.geo.errors;

public class LatLngBoundsException extends RuntimeException {
    public LatLngBoundsException(int count) {
        super("Cannot create a LatLngBounds from " + count + " items");
    }
}
