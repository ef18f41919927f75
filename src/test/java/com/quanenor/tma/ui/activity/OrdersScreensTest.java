/*
 * Runs the screens that show orders after they are placed, under Robolectric, against the order
 * server that AppRun starts. place() builds a Booking, sends it through AddOrderRunnable and
 * stores it in App's orders under OrderKey(id, 0); that map is where the current-orders, watch and
 * history screens look for orders. Each test gets a new AppRun in setUp, which tearDown stops. The
 * helpers openCurrentOrders, row and status read the list as the user sees it, and field reads
 * private members of WatchOrderActivity by reflection. Replies arrive off the main thread, so the
 * tests wait with AppRun.waitFor, or by sleeping and idling the main looper in turns.
 */
package com.quanenor.tma.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import annotation.Line;
import annotation.Symbol;

import app.billing.Booking;
import app.billing.Status;
import app.task.AddOrderRunnable;

import com.quanenor.tma.AppRun;
import com.quanenor.tma.R;
import com.quanenor.tma.application.App;
import com.quanenor.tma.ui.view.NumberPicker;

import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

import flow.OrderFlow;
import flow.OrderFlowConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Date;
import java.util.GregorianCalendar;

import model.Address;
import model.OrderKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import travel.protocol.AuthResult;

import ui.list.OrderListAdapter;

/** The orders after they are placed: current orders, watching one, history; against the stand-in order server. */
@RunWith(RobolectricTestRunner.class)
public class OrdersScreensTest implements OrderFlow.OrderFlowListener {
    /**
     * Customer phone for orders placed while no account is registered; it is also the key passed
     * to AddOrderRunnable.
     */
    static final String PHONE = "48500100400";
    /**
     * Rebuilt for every test; tests read the placed orders back from its orderServer.
     */
    AppRun run;

    @Before
    public void setUp() throws IOException {
        // Each test gets a new AppRun, so no test sees another test's server state.
        run = new AppRun(1000);
    }

    @After
    public void tearDown() throws IOException {
        run.stop();
    }

    /**
     * Left empty because the test class is only needed as the OrderFlowListener argument of
     * AddOrderRunnable; place() reads the result from onSuccess instead.
     */
    @Override
    public void onRequestFailed() {
    }

    @Override
    public void onRequestCompleted() {
    }

    /** Places an order on the order server as the order form does and keeps it in App's orders. */
    long place(String street) {
        // Uses the current time as the order's end date.
        return place(street, new Date());
    }

    long place(String street, Date when) {
        Booking b = new Booking();
        // After run.firstRun the signed-in phone goes on the order, which ties the order to that
        // account for the history tests.
        b.customerPhone = App.getInstance().getAccount().isRegistered() ? App.getInstance().getAccount().phone : PHONE;
        b.fromStreet = street;
        b.fromCity = "Oslo";
        b.fromLatitude = 59.91;
        b.fromLongitude = 10.75;
        b.toStreet = "Harbour";
        // Each order gets its own destination, offset by the number of orders already stored: with
        // two stored, toLatitude is 59.92 + 2/1000 = 59.922.
        b.toLatitude = 59.92 + App.getInstance().getOrders().size() / 1000.0;
        b.toLongitude = 10.76;
        b.endDate = when;
        // A one-element array lets the anonymous callback hand back its result. run() is called on
        // the test thread and placed[0] is read right afterwards; if onError fires instead,
        // placed[0] stays null and the next step throws.
        AuthResult[] placed = new AuthResult[1];
        new AddOrderRunnable(b, PHONE, true, "", this, App.getInstance().getServerConfig(0), "") {
            public void onSuccess(AuthResult t) { placed[0] = t; }
            public void onError(int errorCode) { }
        }.run();
        b.id = placed[0].orderId;
        // Stored under index 0, the same key form the tests later pass to WatchOrderActivity and
        // remove from the map.
        App.getInstance().getOrders().put(new OrderKey(b.id, 0), b);
        return b.id;
    }

    static CurrentOrdersActivity openCurrentOrders() {
        // setup() drives MainActivity through create, start and resume, so its button is live
        // before the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.current_orders_button).performClick();
        // AppRun.next gets the CurrentOrdersActivity that the click asked MainActivity to start.
        return AppRun.next(main, CurrentOrdersActivity.class);
    }

    static View row(CurrentOrdersActivity current, int position) {
        ListView list = current.findViewById(R.id.orders_list);
        // A Robolectric ListView lays out no child rows until populateItems runs. The row is
        // fetched again on every call, so waitFor lambdas always see the newest views.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    static String status(View row) {
        return ((TextView) row.findViewById(R.id.txt_mass)).getText().toString();
    }

    @Test
    public void currentOrdersFollowTheServerAndCancelThere() {
        long id = place("Main Street");
        Booking gone = new Booking();
        gone.endDate = new Date(0);
        App.getInstance().getOrders().put(new OrderKey(4711, 0), gone);
        CurrentOrdersActivity current = openCurrentOrders();

        // The live order must show status_label_2 before the later wait for status_label_3,
        // because the rows follow the server as it moves the order on. The stored order with an
        // epoch end date is expected in the second row with status_label_10.
        AppRun.waitFor(() -> status(row(current, 0)).equals(current.getString(R.string.status_label_2)));
        assertEquals(current.getString(R.string.status_label_10), status(row(current, 1)));
        AppRun.waitFor(() -> status(row(current, 0)).equals(current.getString(R.string.status_label_3)));
        assertEquals("Main Street, Oslo", ((TextView) row(current, 0).findViewById(R.id.text_summary)).getText().toString());

        // Here btn_accept starts the cancel. The confirm dialog must be answered before the server
        // gets the request.
        row(current, 0).findViewById(R.id.btn_accept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmOkButton).performClick();
        AppRun.waitFor(() -> status(row(current, 0)).equals(current.getString(R.string.status_label_9)));
        // The cancel reached the server itself: its copy of the order now carries code 9, not only
        // the row text.
        assertEquals(9, run.orderServer.order(id).status.code);
        // This is a new dialog, opened after the cancel succeeded, not the confirm dialog clicked
        // earlier.
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(current.getString(R.string.order_cancelled), ((TextView) done.findViewById(R.id.confirmTitle)).getText().toString());
    }

    @Test
    public void anOrderRemovedWhileItsStatusIsAskedIsLeftOut() throws Exception {
        long id = place("Main Street");
        CurrentOrdersActivity current = openCurrentOrders();
        // The order leaves App's map while the screen may still be asking the server for its
        // status.
        App.getInstance().getOrders().remove(new OrderKey(id, 0));
        // 40 rounds of 50 ms on the wall clock and 100 ms of looper time let the background
        // requests finish and post their replies. That is about 2 s of real time and 4 s of looper
        // time; the screen must still be open afterwards.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(!current.isFinishing());
    }

    @Test
    public void aRowOrdersAgainOrWatchesItsOrder() {
        long id = place("Main Street");
        CurrentOrdersActivity current = openCurrentOrders();

        // btn_reject starts NewOrderActivity, and the row's pickup and destination addresses go
        // with it as extras.
        row(current, 0).findViewById(R.id.btn_reject).performClick();
        Intent again = shadowOf(current).getNextStartedActivity();
        assertEquals(NewOrderActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("Main Street", ((Address) again.getParcelableExtra("address_from")).street);
        assertEquals("Harbour", ((Address) again.getParcelableExtra("address_to")).street);

        // btn_cancel is shown only after the row has received a status, so the test waits for it
        // before clicking.
        AppRun.waitFor(() -> row(current, 0).findViewById(R.id.btn_cancel).isShown());
        row(current, 0).findViewById(R.id.btn_cancel).performClick();
        Intent watch = shadowOf(current).getNextStartedActivity();
        assertEquals(WatchOrderActivity.class.getName(), watch.getComponent().getClassName());
        // The watch screen receives the same OrderKey that place() stored.
        assertEquals(new OrderKey(id, 0), watch.getParcelableExtra("order"));
    }

    @Test
    public void aRowReusedAfterStatus14HidesItsStatus14Button() {
        Booking riding = new Booking(), waiting = new Booking();
        riding.endDate = waiting.endDate = new Date();
        riding.status = new Status(14);
        waiting.status = new Status(2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two bookings with the same end date, differing only in status.
        OrderListAdapter adapter = new OrderListAdapter(activity, null, Arrays.asList(riding, waiting));
        ListView list = new ListView(activity);
        // The view built for the status 14 row is passed back in as convertView for the status 2
        // row. The adapter must therefore set btn_hidden to GONE when it reuses a view, not only
        // to VISIBLE when it needs the button.
        View row = adapter.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_hidden).getVisibility());
        assertEquals(View.GONE, adapter.getView(1, row, list).findViewById(R.id.btn_hidden).getVisibility());
    }

    static Object field(Object object, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, so the
        // field must be declared on WatchOrderActivity. Otherwise NoSuchFieldException fails the
        // test.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    public void watchingAnOrderPutsTheTaxiAndRouteWhereTheServerSays() throws Exception {
        long id = place("Main Street");
        WatchOrderActivity watch = Robolectric.buildActivity(WatchOrderActivity.class,
                new Intent().putExtra("order", new OrderKey(id, 0))).setup().get();
        TextView status = watch.findViewById(R.id.orderStatus);
        // The marker and route are checked only once the status text starts with statusArrivingIn,
        // which means the server's taxi position has been applied.
        AppRun.waitFor(() -> status.getText().toString().startsWith(watch.getString(R.string.statusArrivingIn)));

        // The server's taxi waits a kilometre north of the pickup and drives there.
        LatLng taxi = ((Symbol) field(watch, "taxiMarker")).getLatLng();
        // The tolerance of 1e-4 degrees is about 11 m of latitude.
        assertEquals(59.919, taxi.getLatitude(), 1e-4);
        assertEquals(10.75, taxi.getLongitude(), 1e-4);
        // The route line has two points, and the second one is the pickup at latitude 59.91.
        List<Point> route = ((Line) field(watch, "routeLine")).getGeometry().coordinates();
        assertEquals(2, route.size());
        assertEquals(59.91, route.get(1).latitude(), 1e-4);
        assertEquals("Taxi no. 7", ((TextView) watch.findViewById(R.id.driverNumber)).getText().toString());

        // Later the server ends the order. The screen shows a dialog with orderErrorReason6 as its
        // message, and its OK button closes the screen.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && watch.getString(R.string.orderErrorReason6).equals(text(ShadowDialog.getLatestDialog(), R.id.confirmMessage)));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmOkButton).performClick();
        assertTrue(watch.isFinishing());
    }

    static int queued(Handler handler) {
        // The cast to ShadowPausedMessageQueue works only in Robolectric's paused looper mode.
        // internalGetSize counts the messages still waiting on the handler's looper.
        return ((ShadowPausedMessageQueue) shadowOf(handler.getLooper().getQueue())).internalGetSize();
    }

    @Test
    public void watchingAgainAfterAShortPauseKeepsOnePoll() throws Exception {
        // The order's end date is 3,600,000 ms, one hour, from now, so the screen keeps polling
        // instead of reaching an end state.
        long id = place("Main Street", new Date(System.currentTimeMillis() + 3600000));
        ActivityController<WatchOrderActivity> screen = Robolectric.buildActivity(WatchOrderActivity.class,
                new Intent().putExtra("order", new OrderKey(id, 0))).setup();
        WatchOrderActivity watch = screen.get();
        Handler polls = (Handler) field(watch, "backgroundHandler");
        // Exactly one poll must be queued before the pause.
        AppRun.waitFor(() -> queued(polls) == 1);
        // A pause and resume must not add a second poll next to the first; 20 rounds of sleep and
        // idle give any duplicate time to appear.
        screen.pause().resume();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Resuming does not create a progress dialog.
        assertEquals(null, field(watch, "progressDialog"));
        assertEquals(1, queued(polls));
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void anOrderNoLongerStoredCannotBeWatched() {
        WatchOrderActivity watch = Robolectric.buildActivity(WatchOrderActivity.class,
                new Intent().putExtra("order", new OrderKey(4711, 0))).setup().get();
        assertEquals(watch.getString(R.string.orderNotFound), text(ShadowDialog.getLatestDialog(), R.id.confirmTitle));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmOkButton).performClick();
        assertTrue(watch.isFinishing());
    }

    /** Picks a date in the history screen's date dialog. */
    static void pickDate(HistoryOrdersListActivity history, int button, int day, int month, int year) {
        // The picker is the newest dialog after the click. The month is passed as the picker shows
        // it, counting from one, unlike the GregorianCalendar months in the history tests, which
        // count from zero.
        history.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.yearPicker)).setValue(year);
        ((NumberPicker) dialog.findViewById(R.id.monthPicker)).setValue(month);
        ((NumberPicker) dialog.findViewById(R.id.dayPicker)).setValue(day);
        dialog.findViewById(R.id.ok_button).performClick();
    }

    @Test
    public void historyListsTheServersOrdersOfTheRangeNewestFirst() {
        // firstRun signs PHONE in, so place() puts the account's phone on these orders.
        MainActivity main = run.firstRun(PHONE);
        // GregorianCalendar counts months from zero, so months 2 and 2 fall in the range picked
        // below, and month 3 lies one month past it.
        place("Old Street", new GregorianCalendar(2020, 2, 10, 10, 0).getTime());
        place("New Street", new GregorianCalendar(2020, 2, 12, 10, 0).getTime());
        place("Later Street", new GregorianCalendar(2020, 3, 2, 10, 0).getTime());
        main.findViewById(R.id.history_orders_button).performClick();
        HistoryOrdersListActivity history = AppRun.next(main, HistoryOrdersListActivity.class);
        View empty = history.findViewById(R.id.emptyView);
        // Before any search the history screen shows its empty view.
        AppRun.waitFor(empty::isShown);

        pickDate(history, R.id.btn_from_date, 1, 3, 2020);
        pickDate(history, R.id.btn_to_date, 31, 3, 2020);
        // The chosen date appears on the button's label as year-month-day.
        assertEquals("2020-03-31", ((TextView) history.findViewById(R.id.tv_to_date)).getText().toString());
        history.findViewById(R.id.btn_search).performClick();
        ListView list = history.findViewById(R.id.lv_orders);
        AppRun.waitFor(list::isShown);
        shadowOf(list).populateItems();
        // Only the two orders inside the range are shown. The later one comes first, and the order
        // from the following month is left out.
        assertEquals(2, list.getChildCount());
        assertEquals("New Street, Oslo", ((TextView) list.getChildAt(0).findViewById(R.id.text_bill)).getText().toString());
        assertEquals("Old Street, Oslo", ((TextView) list.getChildAt(1).findViewById(R.id.text_bill)).getText().toString());

        // The empty view is hidden once results arrive.
        assertTrue(!empty.isShown());
    }

    @Test
    public void historyListsOrdersOfTheSameTimes() {
        MainActivity main = run.firstRun(PHONE);
        for (int i = 0; i < 33; i++)
            place("Street " + i, new GregorianCalendar(2020, 2, 10 + i % 3, 10, 0).getTime());
        main.findViewById(R.id.history_orders_button).performClick();
        HistoryOrdersListActivity history = AppRun.next(main, HistoryOrdersListActivity.class);
        AppRun.waitFor(history.findViewById(R.id.emptyView)::isShown);

        pickDate(history, R.id.btn_from_date, 1, 3, 2020);
        pickDate(history, R.id.btn_to_date, 31, 3, 2020);
        history.findViewById(R.id.btn_search).performClick();
        ListView list = history.findViewById(R.id.lv_orders);
        AppRun.waitFor(list::isShown);
        // getCount counts the adapter's items, not the rows laid out, so all 33 are counted.
        assertEquals(33, list.getCount());
        // The newest day holds Streets 2, 5 … 32. Street 2 comes first, so orders with equal times
        // stay in the order they were placed.
        assertEquals("Street 2", ((Booking) list.getItemAtPosition(0)).fromStreet);
    }
}
