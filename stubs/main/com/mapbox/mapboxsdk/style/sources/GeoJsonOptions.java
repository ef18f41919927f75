// Stand-in for the Mapbox Maps SDK's GeoJsonOptions: the options of a GeoJSON source.
package com.mapbox.mapboxsdk.style.sources;

public class GeoJsonOptions {
    private float tolerance;

    public GeoJsonOptions withTolerance(float tolerance) {
        this.tolerance = tolerance;
        return this;
    }
}
