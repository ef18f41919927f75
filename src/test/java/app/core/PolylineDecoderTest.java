/*
 * Decodes one fixed encoded polyline with PolylineDecoder and compares the resulting LatLng
 * points, written as latitude,longitude text, with three expected coordinates.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PolylineDecoderTest {

    @Test
    public void decodesPointsAtSixDigits() {
        List<LatLng> points = PolylineDecoder.decode("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        List<String> text = new ArrayList<>();
        // Double.toString renders each value, so the comparison is exact: a decoded 4.0699999
        // would fail where 4.07 is expected.
        for (LatLng point : points) text.add(point.getLatitude() + "," + point.getLongitude());
        assertEquals(List.of("3.85,-12.02", "4.07,-12.095", "4.3252,-12.6453"), text);
    }
}
