// Stand-in for the Mapbox annotation plugin's Symbol: one icon on the map, its position, opacity and rotation.
package annotation;

import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Symbol {
    private LatLng latLng;
    private final String iconImage;
    private Float iconOpacity;
    private Float iconRotate = 0f;

    /**
     * The options' icon size and sort key are not copied, unlike the plugin's Symbol, which keeps
     * them.
     */
    Symbol(SymbolOptions options) {
        latLng = options.latLng;
        iconImage = options.iconImage;
        iconOpacity = options.iconOpacity;
    }

    public Point getGeometry() {
        return Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude());
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public Float getIconOpacity() {
        return iconOpacity;
    }

    public void setIconOpacity(Float iconOpacity) {
        this.iconOpacity = iconOpacity;
    }

    public void setIconRotate(Float iconRotate) {
        this.iconRotate = iconRotate;
    }
}
