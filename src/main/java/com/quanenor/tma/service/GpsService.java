/*
 * Subscribes to fused location updates while the service is bound and forwards fixes that have
 * actually changed. onCreate builds the location client, onBind starts updates every 5 seconds,
 * and onDestroy removes them, so the client must exist before either call. Each batch delivered to
 * the callback is reduced to its newest fix and compared with the last location held by
 * LocationHelper. A fix that differs is stored there and, when tracking is enabled in App, handed
 * to SendLocationTask for upload.
 */
package com.quanenor.tma.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.quanenor.tma.application.App;

import gps.SendLocationTask;
import app.core.LocationHelper;

public class GpsService extends Service {

    private final IBinder binder = new GpsBinder();

    // time interval in millis for location updates
    private final int updateIntervalMs = 5 * 1000;
    /**
     * Set in onCreate; start and stop rely on it, which holds because Android calls onCreate
     * before onBind and onDestroy.
     */
    private FusedLocationProviderClient fusedLocationClient;

    LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult != null && locationResult.getLocations().size() > 0) {
                // A result can carry several batched fixes; only the last one in the list, the
                // most recent, is considered.
                Location location = locationResult.getLocations().get(locationResult.getLocations().size() - 1);
                // check difference
                final Location lastLocation = LocationHelper.getInstance().getLastLocation();
                // A fix equal to the stored one is dropped, so a stationary device does not cause
                // repeated uploads.
                if (isNewLocation(location, lastLocation)) {
                    handleLocation(location);
                }
            }
        }
    };

    // true if the new location is non-zero and differs from the last known one
    private boolean isNewLocation(Location newLocation, Location lastLocation) {
        // A zero latitude or longitude rejects the new fix, while a zero in the stored fix counts
        // as no fix at all: stored (0, 10) and new (5, 10) gives true. The comparison is exact on
        // doubles, so any change counts, however small.
        boolean result = newLocation != null &&
                newLocation.getLatitude() != 0 &&
                newLocation.getLongitude() != 0 &&
                (
                    lastLocation == null ||
                    lastLocation.getLatitude() == 0 ||
                    lastLocation.getLongitude() == 0 ||
                    lastLocation.getLatitude() != newLocation.getLatitude() ||
                    lastLocation.getLongitude() != newLocation.getLongitude()
                );
        return result;
    }

    // binder giving clients access to this service
    public class GpsBinder extends Binder {
        GpsService getService() {
            return GpsService.this;
        }
    }

    private void handleLocation(Location location) {
        // store most recent location
        LocationHelper.getInstance().setLastLocation(location);
        if (App.getInstance().isLocationTrackingEnabled()) {
            // send the location in the background
            SendLocationTask taskRunner = new SendLocationTask(
                    location.getLatitude(),
                    location.getLongitude());
            taskRunner.execute();
        }
    }

    public void startLocationUpdates() {
        Log.d("GpsService", "start");
        LocationRequest locationRequest = new LocationRequest();
        // Interval and fastest interval are both 5000 ms, so fixes arrive no more often than every
        // 5 seconds.
        locationRequest.setInterval(updateIntervalMs);
        locationRequest.setFastestInterval(updateIntervalMs);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Start location updates
        try {
            // With a null looper the callback is delivered on the calling thread's looper; onBind
            // runs on the main thread, which has one.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
        catch(SecurityException e) {
        }
    }

    public void stopLocationUpdates() {

        Log.d("GpsService", "stop");
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("GpsService", "onBind");

        startLocationUpdates();
        return binder;
    }

    @Override
    public void onCreate() {
        Log.d("GpsService", "onCreate");
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(App.getInstance().getApplicationContext());
    }

    @Override
    public void onDestroy() {
        Log.d("GpsService", "onDestroy");
        stopLocationUpdates();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

}
