/*
 * Tracks one booked order on a Mapbox map, with pickup, destination and taxi markers, an optional
 * route line, a status line and driver details, plus an action that calls the driver or a
 * configured number. onCreate looks up the booking for the OrderKey passed in the intent, starts a
 * background HandlerThread and requests the map asynchronously; the markers and the route manager
 * only exist once the map style has loaded. Each onResume posts a camera fit and startPolling to
 * run 500 ms later. Status tasks run on the background thread, switch to the UI thread for their
 * results, update the map and text, and queue the next task 5 s later while polling is true.
 * onPause stops polling and clears queued work, onDestroy quits the thread, and the MapView is
 * forwarded the activity's lifecycle calls.
 */
package com.quanenor.tma.ui.activity;

import flow.OrderFlow;

import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Strings;

import app.billing.Booking;
import app.billing.Quote;
import app.billing.Status;

import app.core.Coordinate;
import app.core.DateHelper;
import app.core.MapUtils;

import app.dialog.ConfirmDialog;
import app.dialog.ItemListDialog;
import app.dialog.WaitDialog;

import app.task.GetOrderStatusRunnable;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import travel.protocol.BookingDetails;

import model.Address;
import model.OrderKey;

import annotation.Line;
import annotation.LineManager;
import annotation.LineOptions;
import annotation.Symbol;
import annotation.SymbolManager;
import annotation.SymbolOptions;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.mapbox.mapboxsdk.utils.BitmapUtils;
import com.mapbox.mapboxsdk.utils.ColorUtils;
import com.quanenor.tma.application.App;
import com.quanenor.tma.service.ActivityTimer;
import com.quanenor.tma.service.OrderService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WatchOrderActivity extends FragmentActivity implements OrderFlow.OrderFlowListener
{
    /**
     * Fetches the status of one order and reacts to the answer on the UI thread; each instance
     * serves a single attempt, and every later poll is a new instance built from the same key.
     */
    class GetOrderStatusTask extends GetOrderStatusRunnable
    {
        /**
         * Kept so that the successor task can be built with the same order and server.
         */
        OrderKey orderKey;

        public GetOrderStatusTask( OrderKey orderKey )
        {
            // Gives the base class the order id, this activity, and the server configuration
            // looked up by the key's serverId.
            super(orderKey.orderId, WatchOrderActivity.this, App.getInstance().getServerConfig(orderKey.serverId));

            this.orderKey = orderKey;
        }

        @Override
        public void onError( final int errorCode )
        {
            // Moves to the UI thread because it touches dialogs, views and the polling flags.
            WatchOrderActivity.this.runOnUiThread
            (
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        WatchOrderActivity.this.dismissProgress();

                        // awaitingFirstStatus stays true from startPolling until the first
                        // successful response. A failure before then ends the activity through a
                        // non-cancellable dialog. Later failures retry after 5 s while polling is
                        // on.
                        if( awaitingFirstStatus == true )
                        {
                            ConfirmDialog alert = new ConfirmDialog(WatchOrderActivity.this, WatchOrderActivity.this.getString(Strings.orderStatusError), null);
                            alert.setPositiveButton
                            (
                                Strings.ok,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick( DialogInterface dialog, int which )
                                    {
                                        WatchOrderActivity.this.finish();
                                    }
                                }
                            );
                            // Not cancellable, so OK, which finishes the activity, is the only way
                            // to leave the dialog.
                            alert.setCancelable(false);

                            alert.show();
                        }
                        else if( polling == true )
                        {
                            // A new task is created for each attempt. stopPolling drops the
                            // queued ones; a request in flight schedules no successor.
                            backgroundHandler.postDelayed(outerActivity().new GetOrderStatusTask(orderKey), 5000);
                        }
                    }
                }
            );
        }

        @Override
        public void onSuccess( final BookingDetails bookingDetails )
        {
            // Like onError, the handling runs on the UI thread because it changes markers, the
            // route, views and shared flags.
            WatchOrderActivity.this.runOnUiThread
            (
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        WatchOrderActivity.this.dismissProgress();

                        Log.i("GetOrderStatusRunnable", "GetOrderStatusTask m_status=" + bookingDetails.status);

                        boolean cancelRoute = true;

                        // Status 1 carries the taxi position in contact.latitude (latitude) and
                        // contact.longitude (longitude). The route line is kept for every state
                        // code but 14. Code 14 removes it, and the camera fit then includes the
                        // destination instead.
                        if( bookingDetails.status == 1 )
                        {
                            if( bookingDetails.state.code != 14 )
                            {
                                cancelRoute = false;
                            }

                            WatchOrderActivity.this.updateMarkerPosition(taxiMarker, new LatLng(bookingDetails.contact.latitude, bookingDetails.contact.longitude));
                            WatchOrderActivity.this.updateRoute(cancelRoute ? null : bookingDetails.route);
                            WatchOrderActivity.this.fitCameraToRoute(cancelRoute);
                            WatchOrderActivity.this.updateOrderStatus(bookingDetails);
                        }
                        else if( bookingDetails.status == 2 )
                        {
                            // Status 2 replaces the state with code 10, which updateOrderStatus
                            // does not list. It therefore lands in the default branch: an error
                            // dialog with the code-10 reason, and polling stops.
                            WatchOrderActivity.this.updateMarkerPosition(taxiMarker, new LatLng(0, 0));

                            bookingDetails.state = new Status(10);

                            WatchOrderActivity.this.updateOrderStatus(bookingDetails);
                        }

                        // Cleared after any successful answer, whatever its status, so later
                        // errors retry instead of closing the screen. A status other than 1 or 2
                        // changes nothing else and only leads to the next poll.
                        WatchOrderActivity.this.awaitingFirstStatus = false;

                        // continue polling
                        if( polling == true )
                        {
                            // When updateOrderStatus took its error branch, stopPolling has
                            // already set polling to false, so no successor is queued.
                            backgroundHandler.postDelayed(outerActivity().new GetOrderStatusTask(orderKey), 5000);
                        }
                    }
                }
            );
        }

        /**
         * Supplies the enclosing activity so that the anonymous Runnables can construct a new
         * inner GetOrderStatusTask.
         */
        final WatchOrderActivity outerActivity()
        {
            return WatchOrderActivity.this;
        }
    }

    /**
     * Runs status tasks on handlerThread; it is created in startBackgroundThread during onCreate.
     */
    private Handler backgroundHandler = null;
    /**
     * Main-thread handler for the delayed camera fit and polling start; it is replaced on each
     * resume.
     */
    private Handler handler = null;
    private HandlerThread handlerThread = null;
    /**
     * Null when the key from the intent matches no stored order.
     */
    private Booking booking;
    private Symbol fromMarker;
    private Symbol taxiMarker;
    /**
     * The contact shown last by updateDriverInfo; the call action uses its phone number when one
     * is present.
     */
    private Quote driver;
    private OrderKey order;
    private TextView driverNumberView;
    private TextView driverNoteView;
    private TextView statusView;
    private View loadingView;
    private View contentView;
    private View actionView;
    private MapView mapView;
    private LineManager routeManager;
    private MapboxMap mapboxMap;
    private Line routeLine;
    private SymbolManager markerManager;
    private Symbol toMarker;
    private LocationComponent locationComponent;

    /**
     * awaitingFirstStatus decides whether an error closes the screen, and polling decides whether
     * a finished task queues a successor. Both are read and written only on the UI thread.
     */
    private boolean awaitingFirstStatus;
    private boolean polling = false;
    /**
     * Created lazily by showProgress and set back to null by dismissProgress.
     */
    private WaitDialog progressDialog;
    private AnalyticsTracker analytics;
    private OrderService connectivityMonitor = null;
    private ActivityTimer activityTimer = null;

    private void fitCameraToRoute( boolean cancelRoute )
    {
        // Padding in pixels in Mapbox's left, top, right, bottom order; the bottom edge keeps the
        // widest margin, 500 px.
        final int[] padding = new int[] { 200, 300, 200, 500 };

        List<Point> pointList = new ArrayList<>();

        if( routeLine != null && cancelRoute == false )
        {
            LineString lineString = routeLine.getGeometry();
            List<Point> points = lineString.coordinates();

            pointList.addAll(points);
        }

        if( fromMarker != null )
        {
            pointList.add(fromMarker.getGeometry());
        }

        if( taxiMarker != null )
        {
            pointList.add(taxiMarker.getGeometry());
        }

        // && binds before ||, so the destination is added when the route is cancelled, or when
        // neither a taxi marker nor a route line exists. Example: with a taxi marker and a route
        // line present and cancelRoute false, only the route points, the pickup and the taxi are
        // framed.
        if( taxiMarker == null && routeLine == null || cancelRoute == true )
        {
            if( toMarker != null )
            {
                pointList.add(toMarker.getGeometry());
            }
        }

        LineString lineString = null;

        // One point gives no extent to fit, so fewer than two skips the move. Markers and lines
        // are created only after the style loads, which follows the assignment of mapboxMap, so
        // two points imply a map.
        if( pointList.size() >= 2 )
        {
            lineString = LineString.fromLngLats(pointList);
        }

        if( lineString != null && mapView.isDestroyed() == false )
        {
            // Bearing 0 and tilt 0 are requested; a null position leaves the camera where it is.
            final CameraPosition trackingPosition = mapboxMap.getCameraForGeometry(lineString, padding, 0, 0);

            if( trackingPosition != null )
            {
                mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(trackingPosition), computeCameraDuration(mapboxMap.getCameraPosition().target, trackingPosition.target));
            }
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        if( App.getInstance().useSensorOrientation() == true )
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        if( App.getInstance().isHotelMode() == true )
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Must come before setContentView inflates the MapView, because Mapbox needs its instance
        // and access token set up first.
        Mapbox.getInstance(this, this.getString(Strings.mapboxAccessToken));

        analytics = App.getInstance().getTracker();
        activityTimer = new ActivityTimer(this, null, "WatchOrderActivity");

        // Started before anything can post a status task to backgroundHandler.
        startBackgroundThread();

        setContentView(Layouts.activityWatchOrder);

        connectivityMonitor = new OrderService(this, null, "WatchOrderActivity");

        order = getIntent().getParcelableExtra("order");

        HashMap<OrderKey, Booking> orders = App.getInstance().getOrders();

        // Matches by equals. If nothing matches, booking stays null: onResume shows the not-found
        // dialog and startPolling does nothing.
        for( OrderKey key : orders.keySet() )
        {
            if( key.equals(order) == true )
            {
                booking = orders.get(key);
            }
        }

        driverNumberView = (TextView)findViewById(Ids.driverNumber);
        driverNumberView.setSelected(true);  // scrolling text

        driverNoteView = (TextView)findViewById(Ids.driverNote);
        driverNoteView.setSelected(true);  // scrolling text

        statusView = (TextView)findViewById(Ids.orderStatus);
        statusView.setSelected(true);  // scrolling text

        loadingView = findViewById(Ids.loadingView);
        contentView = findViewById(Ids.contentView);
        actionView = findViewById(Ids.actionView);
        mapView = (MapView)findViewById(Ids.mapView);

        initMap(savedInstanceState);

        findViewById(Ids.currentOrdersButton).setOnClickListener
        (
            new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    // CLEAR_TOP reuses an existing CurrentOrdersActivity in the task and removes
                    // the activities above it, after which this screen finishes.
                    startActivity(new Intent(WatchOrderActivity.this, CurrentOrdersActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                    finish();
                }
            }
        );

        Button callButton = (Button)findViewById(Ids.callButton);

        View.OnClickListener callClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // The driver's own number (driver.phone) is used only when calling drivers is
                // allowed and a number is known. Otherwise a chooser opens when there are several
                // numbers, the single configured number is dialled, or a toast says there is none.
                if( App.getInstance().canCallDriver() == true && WatchOrderActivity.this.driver != null && WatchOrderActivity.this.driver.phone.isEmpty() == false )
                {
                    App.getInstance().callNumber(WatchOrderActivity.this.driver.phone);
                }
                else
                {
                    if( App.getInstance().getAccounts().size() > 1 )
                    {
                        (new ItemListDialog(WatchOrderActivity.this)).show();
                    }
                    else
                    {
                        String number = App.getInstance().getContactNumber();

                        if( number != null && number.isEmpty() == false )
                        {
                            App.getInstance().callNumber(number);
                        }
                        else
                        {
                            App.getInstance().showToast(Strings.noPhoneNumber);
                        }
                    }
                }
            }
        };

        // The whole action area takes the click. The button is made non-clickable so that it does
        // not consume the tap, which then reaches actionView's listener.
        actionView.setOnClickListener(callClickListener);
        callButton.setClickable(false);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The MapView is destroyed first; quitting the background looper then drops any status
        // tasks still queued.
        mapView.onDestroy();
        stopBackgroundThread();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Each lifecycle override that calls mapView forwards the matching call, which the MapView
        // needs in order to manage its rendering and resources.
        mapView.onStart();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mapView.onPause();
        // connectivityMonitor and activityTimer are paused here and resumed in onResume, as
        // matching pairs.
        connectivityMonitor.pause();
        activityTimer.stop();
        // The delayed start posted in onResume; onResume posts it again.
        if( handler != null )
        {
            handler.removeCallbacksAndMessages(null);
        }

        stopPolling();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mapView.onResume();

        analytics.setScreenName("WatchOrderActivity");
        analytics.send(new AnalyticsEvent().build());

        App.getInstance().onActivityResumed();

        connectivityMonitor.resume();
        activityTimer.start();

        // When the booking is missing this dialog blocks the screen; the delayed start below still
        // runs, but startPolling then does nothing.
        if( booking == null )
        {
            ConfirmDialog alert = new ConfirmDialog(this, this.getString(Strings.orderNotFound), null);
            alert.setPositiveButton
            (
                Strings.close,
                new DialogInterface.OnClickListener()
                {
                    public void onClick( DialogInterface dialog, int which )
                    {
                        WatchOrderActivity.this.finish();
                    }
                }
            );
            alert.setCancelable(false);

            alert.show();
        }

        if( mapView != null )
        {
            // A fresh Handler on every resume; onPause removed the callbacks of the previous one.
            handler = new Handler();
            handler.postDelayed
            (
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // fitCameraToRoute(true) frames the pickup, taxi and destination markers
                        // and ignores any route line. Polling then starts, showing a progress
                        // dialog until the first answer when booking and order are known.
                        WatchOrderActivity.this.fitCameraToRoute(true);
                        WatchOrderActivity.this.startPolling();
                    }
                },
                500
            );
        }
    }

    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        mapView.onStop();
    }

    private void startBackgroundThread()
    {
        handlerThread = new HandlerThread("WatchOrderActivity", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        // Bound to the thread's looper, so the tasks posted here run off the main thread, one at a
        // time.
        backgroundHandler = new Handler(handlerThread.getLooper());
    }

    private void stopBackgroundThread()
    {
        if( handlerThread != null )
        {
            handlerThread.quit();
            handlerThread = null;
        }

        handlerThread = null;
    }

    private int computeCameraDuration( LatLng currentPosition, LatLng newPosition )
    {
        // Uses the distance in metres as a duration in milliseconds, clamped to 1200..6000. For
        // example, 500 m gives 1200 ms, 3500 m gives 3500 ms and 20 km gives 6000 ms; the int cast
        // drops fractions.
        int delta = (int)currentPosition.distanceTo(newPosition);

        delta = Math.max(delta, 1200);  // minimum duration is 1200ms
        delta = Math.min(delta, 6000);  // maximum duration is 6000ms

        return delta;
    }

    private void dismissProgress()
    {
        if( progressDialog != null )
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void initRouteManager( MapView mapView, MapboxMap mapboxMap, Style loadedMapStyle )
    {
        // Needs the loaded style. updateRoute draws through this manager, so it relies on this
        // having run.
        routeManager = new LineManager(mapView, mapboxMap, loadedMapStyle);
    }

    private void addMarkerIcons( Style loadedMapStyle )
    {
        // Registers the three icons under the ids that initMarkers' SymbolOptions refer to, so it
        // has to run first; false marks each image as a plain bitmap rather than an SDF icon.
        loadedMapStyle.addImage("icon-image-address-from", BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(Drawables.addressFromIcon)), false);
        loadedMapStyle.addImage("icon-image-address-to", BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(Drawables.addressToIcon)), false);
        loadedMapStyle.addImage("icon-image-taxi", BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(Drawables.taxiIcon)), false);
    }

    private void initMarkers( MapView mapView, MapboxMap mapboxMap, Style loadedMapStyle, Booking booking )
    {
        markerManager = new SymbolManager(mapView, mapboxMap, loadedMapStyle, null, new GeoJsonOptions().withTolerance(0.4f));
        // Icons are shown even where they collide, so markers that sit close together stay
        // visible.
        markerManager.setIconAllowOverlap(true);

        Address from = null;

        if( booking != null )
        {
            from = booking.getFromAddress();
        }

        LatLng fromCoordinate;

        if( from != null && from.hasCoordinates() == true )
        {
            fromCoordinate = from.getPosition().toLatLng();
        }
        else
        {
            // Without coordinates the marker is still created, at (0, 0) and fully transparent, so
            // later code has a symbol it can update.
            fromCoordinate = new LatLng(0, 0);
        }

        // Symbols are sorted in ascending order of this key, so the taxi, at 9, is placed before
        // the address markers, at 10.
        fromMarker = markerManager.create(new SymbolOptions().withLatLng(fromCoordinate).withIconImage("icon-image-address-from").withIconSize(1.1f).withIconOpacity(from != null && from.hasCoordinates() == true ? 1.0f : 0.0f).withSymbolSortKey(10.0f));

        Address to = null;

        if( booking != null )
        {
            to = booking.getToAddress();
        }

        LatLng toCoordinate;

        if( to != null && to.hasCoordinates() == true )
        {
            toCoordinate = to.getPosition().toLatLng();
        }
        else
        {
            toCoordinate = new LatLng(0, 0);
        }

        toMarker = markerManager.create(new SymbolOptions().withLatLng(toCoordinate).withIconImage("icon-image-address-to").withIconSize(1.1f).withIconOpacity(to != null && to.hasCoordinates() == true ? 1.0f : 0.0f).withSymbolSortKey(10.0f));

        // these values are just a start; they have to be updated once the driver sends us a location update
        taxiMarker = markerManager.create(new SymbolOptions().withLatLng(new LatLng(0, 0)).withIconImage("icon-image-taxi").withIconSize(1.1f).withIconOpacity(0.0f).withSymbolSortKey(9.0f));
    }

    private void initMap( Bundle savedInstanceState )
    {
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync
        (
            new OnMapReadyCallback()
            {
                @Override
                public void onMapReady( final MapboxMap mapboxMap )
                {
                    WatchOrderActivity.this.mapboxMap = mapboxMap;

                    // The style loads asynchronously; everything that needs a Style waits for
                    // onStyleLoaded.
                    mapboxMap.setStyle
                    (
                        "mapbox://styles/mapbox/streets-v11",
                        new Style.OnStyleLoaded()
                        {
                            @Override
                            public void onStyleLoaded( Style style )
                            {
                                Log.i("WatchOrderActivity", "Mapbox is ready!");

                                UiSettings uiSettings = mapboxMap.getUiSettings();
                                uiSettings.setCompassEnabled(false);
                                // Margins are given in left, top, right, bottom order, which lifts
                                // the logo 315 px above the bottom edge.
                                uiSettings.setLogoMargins(15, 0, 0, 315);

                                LocationComponentOptions locationComponentOptions = LocationComponentOptions.builder(WatchOrderActivity.this).build();
                                LocationComponentActivationOptions locationComponentActivationOptions = LocationComponentActivationOptions.builder(WatchOrderActivity.this, style).locationComponentOptions(locationComponentOptions).build();

                                // Shows the device location on the map, with a compass-style
                                // heading indicator.
                                locationComponent = mapboxMap.getLocationComponent();
                                locationComponent.activateLocationComponent(locationComponentActivationOptions);
                                locationComponent.setLocationComponentEnabled(true);
                                locationComponent.setRenderMode(RenderMode.COMPASS);

                                initRouteManager(mapView, mapboxMap, style);
                                addMarkerIcons(style);
                                initMarkers(mapView, mapboxMap, style, WatchOrderActivity.this.booking);

                                LatLng location = App.getInstance().getLocationTracker().getLastLatLng();

                                // Starts at the last known device location at zoom 11, without
                                // animation; a null or zero location leaves the default camera.
                                WatchOrderActivity.this.updateCameraPosition(location, 11, false);
                            }
                        }
                    );
                }
            }
        );

        // Set at once, while the map is still loading in the background.
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        actionView.setVisibility(View.VISIBLE);
    }

    private void showErrorDialog( int code )
    {
        // Codes without a case, such as 15, keep an empty reason, and the dialog shows only the
        // title text.
        String reason = "";

        switch( code )
        {
            case 6:
            {
                reason = getString(Strings.orderErrorReason6);
                break;
            }
            case 7:
            {
                reason = getString(Strings.orderErrorReason7);
                break;
            }
            case 8:
            {
                reason = getString(Strings.orderErrorReason8);
                break;
            }
            case 9:
            {
                reason = getString(Strings.orderErrorReason9);
                break;
            }
            case 10:
            {
                reason = getString(Strings.orderErrorReason10);
                break;
            }
            case 13:
            {
                reason = getString(Strings.orderErrorReason13);
                break;
            }
        }

        ConfirmDialog alert = new ConfirmDialog(this, getString(Strings.orderError), reason);
        alert.setPositiveButton
        (
            Strings.ok,
            new DialogInterface.OnClickListener()
            {
                public void onClick( DialogInterface dialog, int which )
                {
                    WatchOrderActivity.this.finish();
                }
            }
        );

        // Not cancellable, so OK, which finishes the activity, is the only way out.
        alert.setCancelable(false);
        alert.show();
    }

    private void showProgress( int resId )
    {
        if( progressDialog == null )
        {
            // Reused while it exists, so repeated calls replace the message instead of stacking
            // dialogs.
            progressDialog = new WaitDialog(WatchOrderActivity.this);
        }

        progressDialog.setMessage(getString(resId));

        progressDialog.show();
    }

    private void startPolling()
    {
        if( booking != null && order != null )
        {
            // Set before the first task is posted, so that task's error closes the screen.
            awaitingFirstStatus = true;

            // start polling now
            polling = true;
            backgroundHandler.post(new GetOrderStatusTask(order));

            // Stays up until the first callback, success or error, calls dismissProgress.
            showProgress(Strings.loadingOrderStatus);
        }
    }

    private void stopPolling()
    {
        polling = false;
        // A poll or retry still queued would otherwise run after a resume next to the new chain.
        backgroundHandler.removeCallbacksAndMessages(null);
    }

    private void updateCameraPosition( LatLng location, double zoom, boolean animate )
    {
        if( mapboxMap != null && mapView.isDestroyed() == false )
        {
            // A latitude or longitude of exactly 0 is treated as unknown: (48.2, 0.0) is skipped
            // silently.
            if( location != null && location.getLatitude() != 0 && location.getLongitude() != 0 )
            {
                CameraPosition newPosition = new CameraPosition.Builder().target(location).zoom(zoom).bearing(0).build();

                if( animate == true )
                {
                    // Uses the same distance-based duration as fitCameraToRoute, from the current
                    // target to the new location.
                    mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(newPosition), computeCameraDuration(mapboxMap.getCameraPosition().target, location));
                }
                else
                {
                    mapboxMap.setCameraPosition(newPosition);
                }
            }
        }
        else
        {
            Log.e("WatchOrderActivity", "updateCameraPosition mMapboxMap == null or mMapView is destroyed");
        }
    }

    private void updateOrderStatus( BookingDetails bookingDetails )
    {
        Log.d("WatchOrderActivity", "updateOrderStatus state=" + bookingDetails.state.code);

        // Codes 0, 1, 2, 5 and 16 mean a driver is still being searched for, and they clear the
        // driver details; 3, 4, 11 and 12 show the arrival time; 14 shows that the order is in
        // progress.
        switch( bookingDetails.state.code )
        {
            case 0:
            case 1:
            case 2:
            {
                statusView.setText(this.getString(Strings.statusSearching));
                updateDriverInfo(null);

                break;
            }
            case 3:
            case 4:
            case 11:
            case 12:
            {
                // 7200 s is two hours. An arrival 90 minutes away shows the countdown text, while
                // one three hours away shows the arriving-later text.
                if( DateHelper.secondsFromNow(this, bookingDetails.arrivalTime) < 7200 )
                {
                    statusView.setText(this.getString(Strings.statusArrivingIn) + DateHelper.formatTimeAgo(this, bookingDetails.arrivalTime, true));
                }
                else
                {
                    statusView.setText(this.getString(Strings.statusArrivingLater));
                }

                updateDriverInfo(bookingDetails.contact);

                break;
            }
            case 5:
            {
                statusView.setText(this.getString(Strings.statusSearching));
                updateDriverInfo(null);

                break;
            }
            case 14:
            {
                statusView.setText(this.getString(Strings.statusInProgress));
                updateDriverInfo(bookingDetails.contact);

                break;
            }
            case 16:
            {
                statusView.setText(this.getString(Strings.statusSearching));
                updateDriverInfo(null);

                break;
            }
            // Any code not listed, including the 10 set for status 2, shows the error text and a
            // closing dialog, and it ends polling.
            default:
            {
                statusView.setText(this.getString(Strings.orderError));
                updateDriverInfo(bookingDetails.contact);
                showErrorDialog(bookingDetails.state.code);

                stopPolling();

                break;
            }
        }
    }

    private void updateMarkerPosition( Symbol marker, LatLng coordinate )
    {
        if( marker == null )
        {
            return;
        }

        // A missing or zero coordinate hides the marker without moving it.
        if( coordinate == null || coordinate.getLatitude() == 0 || coordinate.getLongitude() == 0 )
        {
            marker.setIconOpacity(0.0f);
        }
        else
        {
            // The bearing is computed before setLatLng overwrites the old position; a null bearing
            // leaves the previous rotation in place.
            Float bearing = MapUtils.bearingBetween(coordinate, marker.getLatLng());

            marker.setLatLng(coordinate);
            marker.setIconOpacity(1.0f);

            if( bearing != null )
            {
                marker.setIconRotate(bearing);
            }
        }

        // Changes to the symbol take effect on the map only once it is handed back to the manager.
        markerManager.update(marker);
    }

    private void updateDriverInfo( Quote contact )
    {
        if( contact != null )
        {
            // driver is updated in both branches, so the call action always follows the details on
            // screen.
            driverNumberView.setText(this.getString(Strings.driverNumberPrefix) + contact.index);
            driverNoteView.setText(contact.name);
            // The note line collapses when the name is empty.
            driverNoteView.setVisibility(contact.name.length() > 0 ? View.VISIBLE : View.GONE);

            driver = contact;
        }
        else
        {
            driverNumberView.setText("-");
            driverNoteView.setVisibility(View.GONE);

            driver = null;
        }
    }

    private void updateRoute( List<Coordinate> route )
    {
        // The previous line is always removed first, so a null or empty route leaves the map with
        // no line.
        if( routeLine != null )
        {
            routeManager.delete(routeLine);

            routeLine = null;
        }

        if( route != null && route.isEmpty() == false )
        {
            List<LatLng> points = null;

            points = new ArrayList<>();
            for( Coordinate coordinate : route )
            {
                points.add(new LatLng(coordinate.toLatLng()));
            }

            // A semi-transparent purple line, 5 px wide, at opacity 0.5.
            LineOptions lineOptions = new LineOptions().withLatLngs(points).withLineColor(ColorUtils.colorToRgbaString(Color.parseColor("#6717FB"))).withLineOpacity(0.5F).withLineWidth(5.0F);

            routeLine = routeManager.create(lineOptions);
        }
    }

    @Override
    public void onRequestFailed()
    {
        // Listener callback from the order flow; the connection error is shown on the UI thread.
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                App.getInstance().showConnectionError(WatchOrderActivity.this);
            }
        });
    }

    @Override
    public void onRequestCompleted()
    {
    }
}
