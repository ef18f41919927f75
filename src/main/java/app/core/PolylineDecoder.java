/*
 * Decodes an encoded polyline into Mapbox LatLng points. Each value is built from 5-bit chunks
 * offset by 63, continues while the chunk has bit 0x20, and has its sign folded into the low bit.
 * Latitude and longitude deltas are added to running totals and divided by 1e6. An empty string
 * gives an empty list.
 */
package app.core;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class PolylineDecoder {

    public static List decode(String encodedValue) {
        List coordinates = new ArrayList();

        int index = 0, len = encodedValue.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // A truncated value runs past the end of the string and throws
                // StringIndexOutOfBoundsException.
                b = encodedValue.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // An odd result is negative. For example, result 3 gives ~1, which is -2, and result 4
            // gives 2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encodedValue.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;
            // With 1e6 precision, the totals 52500000 and 13400000 become 52.5 and 13.4.
            coordinates.add(new LatLng(lat / 1E6, lng / 1E6));
        }

        return coordinates;
    }
}
