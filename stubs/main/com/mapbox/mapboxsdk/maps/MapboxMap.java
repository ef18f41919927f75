// Stand-in for the Mapbox Maps SDK's MapboxMap: it keeps the camera and the components; a camera move reaches the idle listeners on the main thread.
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

public class MapboxMap {
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent = new LocationComponent();
    private final List<OnCameraIdleListener> idleListeners = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).build();

    MapboxMap() {
    }

    /**
     * The URI is never loaded and the Style is empty; Mapbox fetches and parses the style at the
     * URI.
     */
    public void setStyle(String uri, final Style.OnStyleLoaded callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStyleLoaded(new Style());
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListeners.add(listener);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraPosition(CameraPosition position) {
        cameraPosition = position;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (OnCameraIdleListener listener : new ArrayList<>(idleListeners))
                    listener.onCameraIdle();
            }
        });
    }

    /** Animates the camera; here it gets there at once. */
    public void animateCamera(CameraPosition update, int durationMs) {
        setCameraPosition(update);
    }

    /** The camera that shows all of a line's points: their middle, zoomed out to their span. */
    public CameraPosition getCameraForGeometry(Geometry geometry, int[] padding, double bearing, double tilt) {
        double south = 90, north = -90, west = 180, east = -180;
        // Only a LineString is accepted here, since other geometries throw ClassCastException;
        // Mapbox takes any Geometry.
        for (Point point : ((LineString) geometry).coordinates()) {
            south = Math.min(south, point.latitude());
            north = Math.max(north, point.latitude());
            west = Math.min(west, point.longitude());
            east = Math.max(east, point.longitude());
        }
        // Padding, tilt and the view's size are ignored, unlike Mapbox's fit; for example, a 0.5°
        // span gives zoom log2(720) ≈ 9.49.
        double span = Math.max(Math.max(north - south, east - west), 1e-6);
        return new CameraPosition.Builder().target(new LatLng((south + north) / 2, (west + east) / 2))
                .zoom(Math.log(360 / span) / Math.log(2)).bearing(bearing).build();
    }
}
