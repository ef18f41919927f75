// Stand-in for the Mapbox annotation plugin's LineManager: keeps the lines on one map's style.
package annotation;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.ArrayList;
import java.util.List;

public class LineManager {
    private final List<Line> lines = new ArrayList<>();

    /**
     * Ignores its arguments and draws nothing; Mapbox adds a line layer to the style.
     */
    public LineManager(MapView mapView, MapboxMap mapboxMap, Style style) {
    }

    public Line create(LineOptions options) {
        Line line = new Line(options);
        lines.add(line);
        return line;
    }

    public void delete(Line line) {
        lines.remove(line);
    }
}
