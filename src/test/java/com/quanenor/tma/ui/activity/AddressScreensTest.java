/*
 * Exercises SelectAddressActivity, EnterAddressActivity, IndicateAddressActivity,
 * HotelAddressActivity and GpsService with the intents and results the order form would exchange,
 * against AppRun's servers on loopback. Each test gets a fresh AppRun, clears LocationHelper's
 * last location first and stops the servers afterwards, while address history and preferences live
 * in the App singleton. Screens are built directly with Robolectric, and their results are read
 * from the shadow's result intent. Background geocoder and API replies are awaited with the local
 * waitFor, which runs the main looper between short sleeps.
 */
package com.quanenor.tma.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import api.ApiClient;
import api.AuthRequest;

import app.core.LocationHelper;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.quanenor.tma.AppRun;
import com.quanenor.tma.R;
import com.quanenor.tma.application.App;
import com.quanenor.tma.service.GpsService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import model.Address;
import model.OrderKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import orderserver.OrderServer;
import standin.ApiServer;

/**
 * The address screens started with the intents the order form sends, the geocoder and the device
 * location, against the stand-in servers (the geocoder answers from stubs/server/standin/addresses.csv).
 */
@RunWith(RobolectricTestRunner.class)
public class AddressScreensTest {
    AppRun run;
    OrderServer orderServer;
    ApiServer server;
    App app;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        orderServer = run.orderServer;
        server = run.api;
        app = App.getInstance();
        // Clearing the shared last location means every test starts with no known device position;
        // currentLocationFillsThePickup relies on this for its first toast.
        LocationHelper.getInstance().setLastLocation(null);
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    /**
     * Unlike AppRun.waitFor, this does not move the looper's clock and only runs work that is
     * already due; it gives up after 400 passes of at least 10 ms, about 4 s.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static Address address(String street, String number, double latitude, double longitude) {
        Address address = new Address();
        address.street = street;
        address.houseNumber = number;
        // Every address is in Springfield, so these print as street, number, comma, city, e.g.
        // Park Lane 4, Springfield.
        address.city = "Springfield";
        address.latitude = latitude;
        address.longitude = longitude;
        return address;
    }

    static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** NewOrderActivity's pickup (or destination) row opens the history. */
    static Intent select(String action) {
        // The action says which end is being chosen, ActionAddressFrom or ActionAddressTo, and an
        // empty Address goes along as the address extra.
        return new Intent(App.getInstance(), SelectAddressActivity.class).setAction(action).putExtra("address", new Address());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsTheMostUsedFirstAndGivesThePickedOne() {
        // Main Street is added twice and Park Lane once, so Main Street has the higher use count
        // and must be listed first, leaving Park Lane at position 1.
        app.addHistoryAddress(address("Park Lane", "4", 52.228, 21.015));
        app.addHistoryAddress(address("Main Street", "1", 52.23, 21.01));
        app.addHistoryAddress(address("Main Street", "1", 52.23, 21.01));
        SelectAddressActivity screen = Robolectric.buildActivity(SelectAddressActivity.class, select("ActionAddressTo")).setup().get();
        // The ActionAddressTo action sets the title to Destination.
        assertEquals("Destination", text(screen, R.id.screenTitle));

        ListView list = screen.findViewById(R.id.historyAddressList);
        // populateItems makes the ListView create its child rows, so getChildAt and item clicks
        // work without a real layout pass.
        shadowOf(list).populateItems();
        assertEquals("Main Street 1, Springfield", ((TextView) list.getChildAt(0)).getText().toString());
        shadowOf(list).performItemClick(1);

        assertTrue(screen.isFinishing());
        // The click must finish the screen and return the picked Address as the address extra of
        // its result.
        Address picked = shadowOf(screen).getResultIntent().getParcelableExtra("address");
        assertEquals("Park Lane 4, Springfield", picked.toString());
    }

    @Test
    public void removingAHistoryAddressRemovesItOnTheServer() throws Exception {
        AuthRequest user = new AuthRequest();
        user.phone = "48500100200";
        // Signs the user in the way the app does: asking for a password makes ApiServer record one
        // for the phone, which is read back and used by the real client.
        new ApiClient(user, server.address()).getPassword("app", new Date(), 1);
        user.password = server.passwordSent(user.phone);
        app.setAuthRequest(user);
        ApiClient client = new ApiClient(user, server.address());
        Address home = address("Station Road", "8", 52.225, 21.005);
        // After this call the server's account must hold two addresses, which the later check that
        // only Park Lane remains relies on; only Station Road goes into the local history.
        assertTrue(client.updateOrder(new OrderKey(1, 0), 1, home, address("Park Lane", "4", 52.228, 21.015), new Date(), new Date()).isSuccess());
        app.addHistoryAddress(home);

        SelectAddressActivity screen = Robolectric.buildActivity(SelectAddressActivity.class, select("ActionAddressFrom")).setup().get();
        ListView list = screen.findViewById(R.id.historyAddressList);
        shadowOf(list).populateItems();
        // A long press on the only row opens a confirm dialog, and its OK button starts the
        // removal.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmOkButton).performClick();

        // Removal completes on a background reply, so the test waits for the list to empty. After
        // that, only Park Lane may remain on the server, the local history must be empty, a toast
        // must confirm, and the screen must stay open.
        waitFor(() -> list.getCount() == 0);
        assertEquals(1, server.accounts.get(user.phone).addresses.size());
        assertEquals("Park Lane", server.accounts.get(user.phone).addresses.get(0).getString("street"));
        assertTrue(app.getHistoryAddresses().isEmpty());
        assertEquals("The address is removed.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aTypedNewAddressComesBackToTheOrderFormAndIntoTheHistory() throws Exception {
        SelectAddressActivity history = Robolectric.buildActivity(SelectAddressActivity.class, select("ActionAddressFrom")).setup().get();
        history.findViewById(R.id.newAddressButton).performClick();
        // The new-address button starts EnterAddressActivity for a result; that intent is kept so
        // the result can be fed back to the history screen later.
        Intent enter = shadowOf(history).getNextStartedActivityForResult().intent;

        EnterAddressActivity screen = Robolectric.buildActivity(EnterAddressActivity.class, enter).setup().get();
        TextView from = screen.findViewById(R.id.from_field);
        from.setText("main");
        ListView suggestions = screen.findViewById(R.id.suggestion_list);
        // Typing main queries the geocoder, and the three matches must come back in the order
        // shown, including Mainland Avenue, which only begins with main.
        waitFor(() -> suggestions.getCount() == 3);
        assertEquals("Main Street 1, Springfield", suggestions.getItemAtPosition(0).toString());
        assertEquals("Main Street 12, Springfield", suggestions.getItemAtPosition(1).toString());
        assertEquals("Mainland Avenue 3, Springfield", suggestions.getItemAtPosition(2).toString());

        shadowOf(suggestions).populateItems();
        // Tapping the text view inside the second row chooses Main Street 12, and the screen must
        // then finish.
        suggestions.getChildAt(1).findViewById(R.id.suggestion_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // The enter screen's result is handed to the history screen by hand, as the system would
        // on return. The history screen must then return that address with its latitude and record
        // it in the history with usageCount 1.
        shadowOf(history).receiveResult(enter, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        Address chosen = shadowOf(history).getResultIntent().getParcelableExtra("address");
        assertEquals("Main Street 12, Springfield", chosen.toString());
        assertEquals(52.233, chosen.latitude, 1e-9);
        assertEquals(1, app.getHistoryAddresses().get(0).usageCount);
    }

    /** Types into the field and taps the first suggestion once it is the given one. */
    static void pick(EnterAddressActivity screen, int field, String typed, String first) throws Exception {
        ((TextView) screen.findViewById(field)).setText(typed);
        ListView suggestions = screen.findViewById(R.id.suggestion_list);
        // Waits until the first suggestion matches, so a list still showing an earlier query's
        // answers is not tapped.
        waitFor(() -> suggestions.getCount() > 0 && suggestions.getItemAtPosition(0).toString().equals(first));
        shadowOf(suggestions).populateItems();
        suggestions.getChildAt(0).findViewById(R.id.suggestion_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRemovedViaRowGivesNoWaypoint() throws Exception {
        Intent intent = new Intent(app, EnterAddressActivity.class).setAction("ActionAddressFrom");
        EnterAddressActivity screen = Robolectric.buildActivity(EnterAddressActivity.class, intent).setup().get();
        // Opens the first via row, fills it with Station Road, and removes it again before the
        // destination is picked.
        screen.findViewById(R.id.add_via_button_top).performClick();
        pick(screen, R.id.via1_field, "station", "Station Road 8, Springfield");
        screen.findViewById(R.id.remove_via1_button).performClick();
        pick(screen, R.id.to_field, "park", "Park Lane 4, Springfield");

        // Picking the destination finishes the screen; the result must carry addressTo and no
        // addressVia1, because the via row was removed.
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("Park Lane 4, Springfield", result.getParcelableExtra("addressTo").toString());
        assertEquals(null, result.getParcelableExtra("addressVia1"));
    }

    @Test
    public void currentLocationFillsThePickup() throws Exception {
        Intent intent = new Intent(app, EnterAddressActivity.class).setAction("ActionAddressFrom");
        EnterAddressActivity screen = Robolectric.buildActivity(EnterAddressActivity.class, intent).setup().get();
        screen.findViewById(R.id.location_button).performClick();
        // With no last location, the button only shows a toast.
        assertEquals("Your location is not known yet.", ShadowToast.getTextOfLatestToast());

        LocationHelper.getInstance().setLastLocation(location(52.2251, 21.0049));
        screen.findViewById(R.id.location_button).performClick();
        // With a location set near Station Road 8, the button must turn it into that address in
        // the pickup field.
        waitFor(() -> text(screen, R.id.from_field).equals("Station Road 8, Springfield"));
    }

    @Test
    public void movingTheMapGivesTheAddressUnderThePin() throws Exception {
        Intent intent = new Intent(app, IndicateAddressActivity.class).setAction("ActionAddressTo");
        IndicateAddressActivity screen = Robolectric.buildActivity(IndicateAddressActivity.class, intent).setup().get();
        // The confirm button's label depends on the action, and before any camera move the pin
        // must show Main Street 1.
        assertEquals("Set as destination", text(screen, R.id.btn_confirm));
        waitFor(() -> text(screen, R.id.tv_number).equals("Main Street 1"));

        ((MapView) screen.findViewById(R.id.mapView)).getMapAsync(map -> map.setCameraPosition(
                new CameraPosition.Builder().target(new LatLng(52.2281, 21.0149)).zoom(17).build()));
        // After the camera moves to the Park Lane coordinates, the lookup for the new centre must
        // replace the shown street and city.
        waitFor(() -> text(screen, R.id.tv_number).equals("Park Lane 4"));
        assertEquals("Springfield", text(screen, R.id.tv_city));

        screen.findViewById(R.id.btn_confirm).performClick();
        Address confirmed = shadowOf(screen).getResultIntent().getParcelableExtra("address");
        assertEquals("Park Lane 4, Springfield", confirmed.toString());
        // The confirmed latitude must equal the camera target's 52.2281 to within 1e-9.
        assertEquals(52.2281, confirmed.latitude, 1e-9);
    }

    @Test
    public void aLateAnswerForAnEarlierSpotLeavesTheAddressUnderThePin() throws Exception {
        List<Runnable> lookups = new ArrayList<>();
        // Every AsyncTask is queued in lookups instead of running, so the test decides the order
        // in which the geocoder answers arrive.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        Intent intent = new Intent(app, IndicateAddressActivity.class).setAction("ActionAddressTo");
        IndicateAddressActivity screen = Robolectric.buildActivity(IndicateAddressActivity.class, intent).setup().get();
        MapView map = screen.findViewById(R.id.mapView);
        // Two camera moves, Station Road and then Park Lane, each followed by an idle so the
        // screen reacts to one move at a time.
        map.getMapAsync(m -> m.setCameraPosition(new CameraPosition.Builder().target(new LatLng(52.2251, 21.0049)).zoom(17).build()));
        shadowOf(Looper.getMainLooper()).idle();
        map.getMapAsync(m -> m.setCameraPosition(new CameraPosition.Builder().target(new LatLng(52.2281, 21.0149)).zoom(17).build()));
        shadowOf(Looper.getMainLooper()).idle();

        // The geocoder answers the latest spot first.
        for (int i = lookups.size() - 1; i >= 0; i--) {
            // Each lookup runs alone on its own thread and is joined, so the Station Road answer
            // arrives strictly after the Park Lane one; the screen must still show Park Lane 4.
            Thread lookup = new Thread(lookups.get(i));
            lookup.start();
            lookup.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Park Lane 4", text(screen, R.id.tv_number));
    }

    @Test
    public void hotelAddressIsChosenNamedAndSavedForTheOrderForm() {
        // hotel_mode makes MainActivity's address button lead to the hotel screen behind an
        // access-code dialog, which must accept App's own code.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("hotel_mode", true).commit();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.address_button).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        ((TextView) code.findViewById(R.id.text_input)).setText(app.getAccessCode());
        code.findViewById(R.id.ok_button).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        HotelAddressActivity hotel = Robolectric.buildActivity(HotelAddressActivity.class, open).setup().get();
        hotel.findViewById(R.id.btn_done).performClick();
        // Tapping done before any address is chosen only shows a warning toast.
        assertEquals("Choose a valid address first.", ShadowToast.getTextOfLatestToast());

        hotel.findViewById(R.id.tv_address).performClick();
        Intent select = shadowOf(hotel).getNextStartedActivityForResult().intent;
        assertEquals("ActionAddressFrom", select.getAction());
        // The selection screen is skipped: the result it would send, holding Market Square 2, is
        // delivered straight to the hotel screen.
        shadowOf(hotel).receiveResult(select, Activity.RESULT_OK,
                new Intent().putExtra("address", address("Market Square", "2", 52.248, 21.013)));
        hotel.findViewById(R.id.tv_link).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(R.id.edit_input)).setText("Main entrance");
        // The name typed into the link dialog is appended in parentheses to the shown address.
        name.findViewById(R.id.ok_button).performClick();
        assertEquals("Market Square 2, Springfield (Main entrance)", text(hotel, R.id.tv_address));
        hotel.findViewById(R.id.btn_done).performClick();
        assertEquals("The hotel address is saved.", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.flight_button).performClick();
        // The flight button must then open the order form with the saved hotel address as
        // address_from, so the save has to outlast the hotel screen.
        Address prefilled = shadowOf(main).getNextStartedActivity().getParcelableExtra("address_from");
        assertEquals("Market Square 2, Springfield (Main entrance)", prefilled.toString());
    }

    @Test
    public void locationUpdatesReachTheOrderServerWhileTrackingIsOn() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Building MainActivity must start GpsService, but Robolectric does not run started
        // services, so the service is then created and bound by hand.
        assertEquals(GpsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<GpsService> service = Robolectric.buildService(GpsService.class).create().bind();
        LocationManager locationManager = (LocationManager) app.getSystemService(LocationManager.class);
        // One simulated fix must reach the order server as a latitude and longitude pair.
        shadowOf(locationManager).simulateLocation(location(52.2301, 21.0101));
        waitFor(() -> orderServer.locations().size() == 1);
        assertEquals(52.2301, orderServer.locations().get(0)[0], 1e-6);
        assertEquals(21.0101, orderServer.locations().get(0)[1], 1e-6);

        // Turning location_tracking off and moving the looper 6 s gives the service time to react.
        // A later fix must still update LocationHelper but must not be sent, and the 200 ms sleep
        // leaves room for a late send to show up.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("location_tracking", false).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        shadowOf(locationManager).simulateLocation(location(52.25, 21.0));
        waitFor(() -> LocationHelper.getInstance().getLastLocation().getLatitude() == 52.25);
        Thread.sleep(200);
        assertEquals(1, orderServer.locations().size());
        // Destroying the service ends its location work before tearDown closes the servers.
        service.destroy();
    }
}
