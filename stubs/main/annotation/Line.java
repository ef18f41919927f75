// Stand-in for the Mapbox annotation plugin's Line: a polyline on the map.
package annotation;

import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Line {
    private final List<Point> points = new ArrayList<>();
    private final String lineColor;

    /**
     * The options' opacity and width are not carried over, unlike the plugin's Line, which keeps
     * them.
     */
    Line(LineOptions options) {
        for (LatLng latLng : options.latLngs)
            points.add(Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude()));
        lineColor = options.lineColor;
    }

    public LineString getGeometry() {
        return LineString.fromLngLats(points);
    }
}
