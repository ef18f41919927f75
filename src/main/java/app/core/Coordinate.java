/*
 * Holds a latitude and longitude. The constructor takes latitude first, as y, then longitude, as
 * x, and the pair converts to a Mapbox LatLng.
 */
package app.core;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Coordinate {
    public double latitude;
    public double longitude;

    public Coordinate(double y, double x) {
        latitude = y;
        longitude = x;
    }

    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }

}
