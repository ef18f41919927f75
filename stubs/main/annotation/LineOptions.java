// Stand-in for the Mapbox annotation plugin's LineOptions: what a new Line starts with.
package annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

public class LineOptions {
    List<LatLng> latLngs;
    String lineColor;
    /**
     * The opacity and width are stored but never read by this stub's Line, while the plugin
     * applies both.
     */
    Float lineOpacity;
    Float lineWidth;

    public LineOptions withLatLngs(List<LatLng> latLngs) {
        this.latLngs = latLngs;
        return this;
    }

    public LineOptions withLineColor(String lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public LineOptions withLineOpacity(Float lineOpacity) {
        this.lineOpacity = lineOpacity;
        return this;
    }

    public LineOptions withLineWidth(Float lineWidth) {
        this.lineWidth = lineWidth;
        return this;
    }
}
