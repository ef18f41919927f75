// Stand-in for the Mapbox Maps SDK's camera updates: an update is the position the camera goes to.
package com.mapbox.mapboxsdk.camera;

public class CameraUpdateFactory {
    public static CameraPosition newCameraPosition(CameraPosition position) {
        // Mapbox returns a CameraUpdate; here the position itself.
        return position;
    }
}
