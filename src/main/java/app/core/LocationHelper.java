/*
 * Holds a single FusedLocationProviderClient and caches the last location it reported.
 * requestLocation asks the client for its last known location. A non-null result updates the
 * cache, and the raw result, even null, is passed on to the caller's listener. If the request
 * throws, the listener gets null straight away. getLastLocation and getLastLatLng return only the
 * cache and never query the client.
 */
package app.core;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.quanenor.tma.application.App;

public class LocationHelper {

    /**
     * The instance is created when the class is first used, so App.getInstance() must already
     * return the application by then.
     */
    private static final LocationHelper instance = new LocationHelper();

    private FusedLocationProviderClient fusedClient;
    private Location lastLocation = null;

    private LocationHelper() {
        fusedClient = LocationServices.getFusedLocationProviderClient(App.getInstance().getApplicationContext());
    }

    public static LocationHelper getInstance() {
        return instance;
    }

    public Location getLastLocation() {
        return lastLocation;
    }
    /** The last location as a map point, or null when none is known yet. */
    public LatLng getLastLatLng() {
        return lastLocation == null ? null : new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
    }

    public void setLastLocation(Location value) {
        // A null value clears the cache, and getLastLatLng then returns null.
        lastLocation = value;
    }

    public void requestLocation(OnSuccessListener callback) {
        try{
            // The result arrives later through the Task. A failed Task calls neither this listener
            // nor the caller's listener.
            fusedClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener() {
                    public void handleLocation(Location location) {
                        if(location != null) {
                            Log.d("LocationManagerWrapper", "location " + location.toString());
                            // A null result leaves the earlier cached location in place.
                            lastLocation = location;
                        }
                        else {
                            Log.d("LocationManagerWrapper", "location null");
                        }

                        if(callback != null)
                            callback.onSuccess(location);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleLocation((Location)o);
                    }
                });
        }
        catch (SecurityException ex) {
            // Fused location throws SecurityException when location permission is missing. The
            // callback then gets null, the same as a null location.
            Log.d("LocationManagerWrapper", "security exception: " + ex.getMessage());
            if (callback != null)
                callback.onSuccess(null);
        }
        catch (Exception ex) {
            Log.d("LocationManagerWrapper", "exception: " + ex.getMessage());
            if (callback != null)
                callback.onSuccess(null);
        }

    }

}
