/*
 * Lets the user choose a place on a Mapbox map and returns it as an Address result. Whenever the
 * camera comes to rest, reverseGeocode hands the camera target to a GeocodeTask, which queries
 * HereApiConnection off the UI thread. If that point is still the latest one, the task passes the
 * first valid match to setAddress; a failed lookup is retried up to three times. setAddress holds
 * the one chosen address and enables Confirm, which finishes with RESULT_OK and the address under
 * "address". The intent's action picks the button text and pin icon, a GPS provider listener
 * switches between a GPS-off banner and the locate button, and every activity lifecycle call is
 * forwarded to the MapView.
 */
package com.quanenor.tma.ui.activity;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import app.core.Coordinate;
import app.core.LocationHelper;
import geocode.HereApiConnection;
import app.ids.AnimIds;
import app.ids.DrawableIds;
import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import model.Address;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.quanenor.tma.application.App;
import com.quanenor.tma.service.ActivityTimer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IndicateAddressActivity extends FragmentActivity {
    private ImageView pinIcon;
    private TextView addressLineView;
    private TextView streetView;
    private TextView cityView;
    private TextView hintView;
    private TextView emptyView;
    private TextView gpsOffView;
    private Button confirmButton;
    private View mapContainer;
    private View mapPlaceholder;
    private View centerButton;
    private View locateButton;
    private MapView mapView;
    private MapboxMap mapboxMap;
    private LocationComponent locationComponent;
    private LinearLayout bottomPanel;

    /**
     * Both are created again on every resume by startLocationUpdates, and the listener is removed
     * in onPause.
     */
    private LocationListener gpsListener = null;
    private LocationManager locationManager = null;
    private boolean locationUpdatesActive = false;
    private AnalyticsTracker tracker;
    /**
     * The latest reverse-geocoded address, or null; Confirm returns it and is enabled only while
     * it is not null.
     */
    private Address address;
    private ActivityTimer activityTimer = null;
    private boolean cameraMoved = false;
    /**
     * Coordinate of the most recent lookup request; GeocodeTask results for any other point are
     * dropped.
     */
    private Coordinate geocodeTarget = null;

    /**
     * "ActionAddressFrom" gives the pickup text and icons, "ActionAddressTo" the destination ones,
     * and any other value the stop ones. The action must not be null, because action.equals would
     * throw.
     */
    private void updateForAction(final String action) {
        if (action.equals("ActionAddressFrom")) {
            confirmButton.setText(StringIds.confirm_pickup);
            confirmButton.setBackground(ContextCompat.getDrawable(this, DrawableIds.btn_ios_button_run));
            pinIcon.setImageResource(DrawableIds.pin_run);
        } else if (action.equals("ActionAddressTo")) {
            confirmButton.setText(StringIds.confirm_destination);
            confirmButton.setBackground(ContextCompat.getDrawable(this, DrawableIds.btn_ios_button_fly));
            pinIcon.setImageResource(DrawableIds.pin_fly);
        } else {
            confirmButton.setText(StringIds.confirm_stop);
            confirmButton.setBackground(ContextCompat.getDrawable(this, DrawableIds.btn_ios_button_stop));
            pinIcon.setImageResource(DrawableIds.pin_stop);
        }
    }

    /**
     * Turns the straight-line distance in meters into an animation length in milliseconds, clamped
     * to 1200..6000. For example, 500 m gives 1200, 3000 m gives 3000 and 20 km gives 6000.
     */
    private int cameraDistance(LatLng currentPosition, LatLng targetCoordinate) {
        int distance = (int) currentPosition.distanceTo(targetCoordinate);
        return Math.min(Math.max(distance, 1200), 6000);
    }

    private void setAddress(Address address) {
        this.address = address;

        // A non-null address replaces the hint and the empty message with the street and city
        // lines.
        if (address != null) {
            Log.d("IndicateAddressActivity", "address " + address);

            streetView.setVisibility(View.VISIBLE);
            cityView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);

            streetView.setText(address.getStreet());
            cityView.setText(address.city);

            // A TextView runs its marquee only while selected, so long names can scroll if the
            // layout enables a marquee.
            streetView.setSelected(true);
            cityView.setSelected(true);

        } else {
            // With no address, the street and city lines are hidden and the empty message is
            // shown.
            emptyView.setVisibility(View.VISIBLE);
            streetView.setVisibility(View.GONE);
            cityView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        // Confirm is enabled exactly when there is an address to return.
        confirmButton.setEnabled(this.address != null);
    }

    private void initMap(Bundle savedInstanceState) {
        // MapView needs onCreate before getMapAsync; the other lifecycle calls are forwarded from
        // the matching activity callbacks below.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                IndicateAddressActivity.this.mapboxMap = mapboxMap;
                // Location setup and the first camera move wait for the style, because the
                // location component is activated against it.
                mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
                    @Override
                    public void onStyleLoaded(Style style) {
                        Log.i("IndicateAddressActivity", "Mapbox is ready!");

                        UiSettings settings = mapboxMap.getUiSettings();
                        settings.setCompassEnabled(false);
                        settings.setLogoMargins(15, 0, 0, 15);

                        LocationComponentOptions locationComponentOptions = LocationComponentOptions.builder(IndicateAddressActivity.this)
                                .build();

                        LocationComponentActivationOptions activationOptions = LocationComponentActivationOptions.builder(IndicateAddressActivity.this, style)
                                .locationComponentOptions(locationComponentOptions)
                                .build();

                        locationComponent = mapboxMap.getLocationComponent();
                        locationComponent.activateLocationComponent(activationOptions);

                        // Without location permission, enabling throws SecurityException. It is
                        // logged and the map keeps working without the location marker.
                        try {
                            locationComponent.setLocationComponentEnabled(true);
                        } catch (SecurityException se) {
                            Log.e("IndicateAddressActivity", "Location permission not granted");
                        }

                        locationComponent.setRenderMode(4);

                        // Starts on the address passed in at zoom 17; otherwise it starts on App's
                        // region center at zoom 15. Neither move is animated.
                        Address address = getIntent().getParcelableExtra("address");
                        if (address != null) {
                            moveCamera(new LatLng(address.latitude, address.longitude), 17, false);
                        } else {
                            moveCamera(App.getInstance().getRegion().getCenter(), 15, false);
                        }
                    }
                });

                // Every time camera movement ends, the camera target is reverse-geocoded.
                mapboxMap.addOnCameraIdleListener(new MapboxMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        if (IndicateAddressActivity.this.mapboxMap != null && IndicateAddressActivity.this.mapboxMap.getCameraPosition() != null) {
                            reverseGeocode(IndicateAddressActivity.this.mapboxMap.getCameraPosition().target);
                        }
                    }
                });
            }
        });
        // The map area is shown at once, before the map is ready, and the placeholder is hidden.
        mapContainer.setVisibility(View.VISIBLE);
        mapPlaceholder.setVisibility(View.GONE);
    }

    private void moveCamera(LatLng newLatLng, double zoom, boolean animated ) {
        // Calls made before the map is ready, or after the view is destroyed, are ignored.
        if (mapboxMap == null || mapView.isDestroyed()) {
            Log.e("IndicateAddressActivity", "updateCameraPosition mMapboxMap == null or mMapView is destroyed");
            return;
        }

        // A null target, or one whose latitude or longitude is exactly 0, is ignored and the
        // camera stays put. For example, (0, 12.5) does not move it.
        if (newLatLng != null && newLatLng.getLatitude() != 0 && newLatLng.getLongitude() != 0) {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(newLatLng).zoom(zoom).bearing(0.0).build();
            if (animated) {
                // The animation length comes from cameraDistance, measured between the current
                // target and the new one.
                mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), cameraDistance(mapboxMap.getCameraPosition().target, newLatLng));
            } else {
                mapboxMap.setCameraPosition(cameraPosition);
            }
        }
    }

    private void reverseGeocode(LatLng latLng) {
        if (latLng == null) {
            return;
        }

        // Each call starts its own task and earlier lookups keep running, but only a lookup of
        // the latest point sets the address.
        Coordinate coordinate = new Coordinate(latLng.getLatitude(), latLng.getLongitude());
        geocodeTarget = coordinate;
        GeocodeTask task = new GeocodeTask();
        task.execute(coordinate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (App.getInstance().useSensorOrientation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        if (App.getInstance().isHotelMode()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        tracker = App.getInstance().getTracker();

        setContentView(LayoutIds.activity_indicate_address);

        // Started in onResume and stopped in onPause.
        activityTimer = new ActivityTimer(this, null, "IndicateAddressActivity");

        findViewById(ViewIds.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        confirmButton = (Button) findViewById(ViewIds.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Repeats the button's enabled rule; the address is returned under "address" with
                // RESULT_OK.
                if (address != null) {
                    setResult(RESULT_OK, new Intent().putExtra("address", address));
                    finish();
                }
            }
        });

        gpsOffView = (TextView) findViewById(ViewIds.gpsOffView);
        gpsOffView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the system location settings; on return, onResume checks the GPS state
                // again.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });

        addressLineView = (TextView) findViewById(ViewIds.tv_address_line);
        streetView = (TextView) findViewById(ViewIds.tv_number);
        cityView = (TextView) findViewById(ViewIds.tv_city);
        hintView = (TextView) findViewById(ViewIds.hintView);
        emptyView = (TextView) findViewById(ViewIds.emptyAddressView);
        mapContainer = findViewById(ViewIds.map_container);
        mapPlaceholder = findViewById(ViewIds.map_placeholder);
        centerButton = findViewById(ViewIds.ll_center);
        locateButton = findViewById(ViewIds.locateView);
        locateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A missing last location, or one with a latitude or longitude of 0, counts as
                // unavailable and shows a toast instead of moving.
                Location currentLocation = LocationHelper.getInstance().getLastLocation();

                if (currentLocation!=null) {
                    if (currentLocation.getLatitude() != 0.0 && currentLocation.getLongitude() != 0.0) {
                        // An animated move at zoom 17 whose duration grows with the distance,
                        // through cameraDistance.
                        moveCamera(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 17, true);
                        return;
                    }
                }

                App.getInstance().showToast(StringIds.location_unavailable);
            }
        });

        bottomPanel = (LinearLayout) findViewById(ViewIds.llbottom);
        findViewById(ViewIds.bottomLoadingIcon).startAnimation(AnimationUtils.loadAnimation(this, AnimIds.rotate));

        mapView = (MapView) findViewById(ViewIds.mapView);
        pinIcon = (ImageView) findViewById(ViewIds.pinImage);

        // initMap needs mapView, mapContainer and mapPlaceholder, and updateForAction needs
        // confirmButton and pinIcon, so all of them are found above first.
        initMap(savedInstanceState);

        String action = getIntent().getAction();
        updateForAction(action);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle callback here forwards to the MapView, as the Mapbox MapView requires.
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Pause stops the timer and the GPS listener; onResume starts new ones.
        activityTimer.stop();
        stopLocationUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

        tracker.setScreenName("IndicateAddressActivity");
        tracker.send(new AnalyticsEvent().build());
        activityTimer.start();
        App.getInstance().onActivityResumed();
        startLocationUpdates();
        // Sets the starting banner state, because the listener only reports later provider
        // changes.
        updateGpsState();
    }

    protected void startLocationUpdates() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Positions are ignored; the listener only switches between the GPS-off banner and the
        // locate button when the provider is turned on or off.
        gpsListener = new LocationListener() {
            public void onLocationChanged(Location location) {
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
                gpsOffView.setVisibility(View.GONE);
                locateButton.setVisibility(View.VISIBLE);
            }

            public void onProviderDisabled(String provider) {
                gpsOffView.setVisibility(View.VISIBLE);
                locateButton.setVisibility(View.GONE);
            }
        };

        // Updates are requested only with fine or coarse permission and only if the device has a
        // GPS provider, at most every 2000 ms with no minimum distance.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) ) {
            List<String> providers = locationManager.getAllProviders();
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
            }
        }
    }

    protected void stopLocationUpdates() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }

        locationManager.removeUpdates(gpsListener);
    }

    protected void updateGpsState() {
        // A missing manager counts as GPS off.
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            gpsOffView.setVisibility(View.GONE);
            locateButton.setVisibility(View.VISIBLE);
        } else {
            gpsOffView.setVisibility(View.VISIBLE);
            locateButton.setVisibility(View.GONE);
        }
    }

    /**
     * One reverse-geocode attempt for one coordinate. A failed attempt schedules a new task for
     * the same point with a higher tryCounter.
     */
    private class GeocodeTask extends AsyncTask<Coordinate, Void, Address> {
        /**
         * How many retries came before this task: 0 for a lookup started by reverseGeocode, 1 to 3
         * for retries.
         */
        private int tryCounter = 0;
        /**
         * Set from the input in doInBackground, and read later in onPostExecute and by the retry
         * timer.
         */
        private double latitude = 0;
        private double longitude = 0;

        @Override
        protected void onPreExecute() {
            runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        }

        public void setTryCounter(int tryCounter) {
            this.tryCounter = tryCounter;
        }

        @Override
        protected Address doInBackground(Coordinate... coordinates) {
            Address address = null;

            // Without a coordinate the result is null, and latitude and longitude stay 0.
            if(coordinates.length <= 0) {
                return address;
            }

            // A new connection for each attempt; the lookup runs on the AsyncTask's background
            // thread.
            HereApiConnection geocoder = new HereApiConnection();
            Coordinate input = coordinates[0];
            latitude = input.latitude;
            longitude = input.longitude;
            List<Address> matches = geocoder.reverseGeocode(latitude, longitude);
            // The geocoder gives null when it fails; that counts as no match, so the lookup is retried.
            if (matches == null) {
                return address;
            }

            Log.i("IndicateAddressActivity", "GetAddressFromLatLngTask  size :" + matches.size() + " tryCounter :" + tryCounter);

            // Takes the first match that passes isValid. If none passes, the null result is
            // handled like a failed lookup and retried.
            if (matches.size() > 0) {
                for (Address match : matches) {
                    if (match.isValid()) {
                        address = match;
                        break;
                    }
                }
            }
            return address;
        }

        /**
         * geocodeTarget cannot be null here, because reverseGeocode sets it before any task
         * starts. The exact double comparison works because both sides come from the same
         * coordinate values.
         */
        @Override
        protected void onPostExecute(final Address address) {
            // The camera has moved on since: no address and no retry for the old point.
            if (latitude != geocodeTarget.latitude || longitude != geocodeTarget.longitude) {
                return;
            }
            if (address != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Replaces the match's coordinates with the looked-up point, so the
                        // returned address sits where the camera stopped. A latitude or longitude
                        // of 0 keeps the match's own coordinates.
                        if(latitude != 0 && longitude != 0) {
                            address.latitude = latitude;
                            address.longitude = longitude;
                        }
                        setAddress(address);
                    }
                });
                tryCounter = 0;
            } else {
                // Example: the first task fails with 0 and schedules one with 1, which schedules
                // 2, which schedules 3; the task with 3 stops. So one point gets at most four
                // lookups, each retry starting 100 ms after the previous failure, and the address
                // shown before is kept.
                if (tryCounter == 3) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });
                    tryCounter = 0;
                } else {
                    // retry the lookup shortly with the same coordinates
                    final Timer retryTimer = new Timer();
                    retryTimer.schedule(new TimerTask() {
                        public void run() {
                            // Ends the timer's thread; this task is its only one.
                            retryTimer.cancel();
                            Coordinate coordinate = new Coordinate(latitude, longitude);
                            GeocodeTask task = new GeocodeTask();
                            // ++tryCounter raises the finished task's counter and gives the new
                            // task the next value.
                            task.setTryCounter(++tryCounter);
                            task.execute(coordinate);
                        }
                    }, 100);
                }
            }
        }
    }
}
