/*
 * Runs each app.task runnable synchronously on the test thread against an OrderServer on loopback,
 * whose clock moves placed orders through status codes every 300 ms. Each runnable gets an
 * anonymous subclass whose callbacks write into the shared got field, so a helper calls run() and
 * then reads got. This works only because run() delivers its callback before returning. The test
 * class itself is the OrderFlowListener and counts failed requests in refused. startServer gives
 * each test a fresh server and stopServer closes it, while answerWith swaps config for a one-shot
 * socket that replies with a hand-built frame.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.billing.BillDetails;
import app.billing.Booking;
import app.billing.PriceItem;
import app.billing.Status;
import app.billing.Tier;
import flow.OrderFlow;
import flow.OrderFlowConfig;
import orderserver.OrderServer;
import settings.AppConfig;
import travel.protocol.AuthResult;
import travel.protocol.BookingDetails;
import travel.protocol.BookingList;
import travel.protocol.CatalogList;
import travel.protocol.FareCategories;
import travel.protocol.SetOrderStateResult;
import travel.protocol.SimulateReplay;
import travel.protocol.SingleItemResult;
import travel.protocol.TicketInfo;
import travel.protocol.TimestampedStatus;

/** Each app/task runnable against the stand-in order server, run the way a handler thread runs it. */
@RunWith(RobolectricTestRunner.class)
public class OrderTasksTest implements OrderFlow.OrderFlowListener {

    /**
     * One hour in milliseconds, used to build date windows around the current time.
     */
    private static final long HOUR = 3600000;
    private OrderServer server;
    private OrderFlowConfig config;
    /** What the last runnable handed to its callback: the reply, or the error code. */
    private Object got;
    /**
     * Counts onRequestFailed calls; only the refused-session reply is expected to raise it.
     */
    private int refused;

    @Before
    public void startServer() throws IOException {
        // The argument is the step in milliseconds between an order's states. reach polls for at
        // least 3 s (300 sleeps of 10 ms), which leaves room for several 300 ms steps.
        server = new OrderServer(300);
        // config holds the host and port that every runnable connects to; answerWith replaces it
        // for the later calls in the same test.
        config = new OrderFlowConfig(server.getHost(), server.getPort());
    }

    @After
    public void stopServer() throws IOException {
        server.close();
    }

    @Override
    public void onRequestFailed() {
        refused++;
    }

    @Override
    public void onRequestCompleted() {
    }

    /** An immediate order, its destination {@code north} degrees north of the pickup. */
    private static Booking booking(String customer, double north) {
        Booking b = new Booking();
        b.customerPhone = customer;
        b.fromStreet = "Main Street";
        b.fromLatitude = 50.0;
        b.fromLongitude = 14.0;
        // Only latitude differs between pickup and destination, so the trip grows with north: 0.18
        // gives twice the distance of 0.09, and the price test relies on that.
        b.toLatitude = 50.0 + north;
        b.toLongitude = 14.0;
        b.endDate = b.startDate;
        return b;
    }

    private SimulateReplay estimate(Booking b) {
        // The runnable runs on this thread, so got is set by the time run() returns; on failure
        // got holds an Integer, and the cast below throws ClassCastException.
        new SimulateRunnable(b, this, config, "") {
            public void onSuccess(SimulateReplay t) { got = t; }
            public void onError(int errorCode) { got = errorCode; }
        }.run();
        return (SimulateReplay) got;
    }

    private long place(Booking b) {
        new AddOrderRunnable(b, "key", true, "", this, config, "") {
            public void onSuccess(AuthResult t) { got = t; }
            public void onError(int errorCode) { got = errorCode; }
        }.run();
        // Every placement in these tests must come back with resultCode 1, and the orderId it
        // returns is used by every later call.
        assertEquals(1, ((AuthResult) got).resultCode);
        return ((AuthResult) got).orderId;
    }

    /**
     * Returns got without a cast because on failure it is the Integer error code, which the
     * connection and bad-reply tests compare with OrderFlow's error constants.
     */
    private Object status(long orderId) {
        new GetOrderStatusRunnable(orderId, this, config) {
            public void onSuccess(BookingDetails t) { got = t; }
            public void onError(int errorCode) { got = errorCode; }
        }.run();
        return got;
    }

    /** Polls the order's status until the server's clock has moved it to the code. */
    private BookingDetails reach(long orderId, int code) throws InterruptedException {
        // Each pass sends a fresh status request and sleeps 10 ms while the code still differs. A
        // failed request makes the cast throw, and after 300 passes the assertion below fails with
        // the last code seen.
        for (int i = 0; i < 300 && ((BookingDetails) status(orderId)).state.code != code; i++)
            Thread.sleep(10);
        assertEquals(code, ((BookingDetails) got).state.code);
        return (BookingDetails) got;
    }

    @Test
    public void estimatePriceAndArrivalComeFromTheCoordinates() {
        SimulateReplay near = estimate(booking("anna", 0.09));
        assertEquals(1, near.status);
        // The estimate must carry status 1, a taxi with a nonzero index, and an arrival time after
        // now.
        assertTrue(near.taxi.index != 0);
        assertTrue(near.arrivalTime.after(new Date()));
        double nearPrice = near.price;
        assertTrue(nearPrice > 0 && estimate(booking("anna", 0.18)).price > nearPrice);
    }

    @Test
    public void placedOrderAdvancesWithTheClockAndKeepsItsData() throws Exception {
        long id = place(booking("anna", 0.09));
        // Right after placement the status is already 2. Later codes come from the server's clock,
        // and the test waits for 3, 4, 14 and 6 in that order.
        assertEquals(2, ((BookingDetails) status(id)).state.code);
        reach(id, 3);
        BookingDetails coming = reach(id, 4);
        // At code 4 the reply must name a contact with a nonzero index and a non-empty phone, and
        // carry a two-point route.
        assertTrue(coming.contact.index != 0 && !coming.contact.phone.isEmpty());
        assertEquals(2, coming.route.size());
        reach(id, 14);
        reach(id, 6);

        // After code 6, GetOrderDataRunnable must still return the order's own pickup street and
        // the same status code.
        new GetOrderDataRunnable(id, this, config) {
            public void onSuccess(SingleItemResult t) { got = t; }
            public void onError(int errorCode) { got = errorCode; }
        }.run();
        SingleItemResult data = (SingleItemResult) got;
        assertEquals(1, data.resultCode);
        assertEquals("Main Street", data.item.fromStreet);
        assertEquals(6, data.item.status.code);
    }

    @Test
    public void cancelShowsInTheNextStatus() {
        long id = place(booking("anna", 0.09));
        // Sends 13 as the new state. The next status poll and the server's own record must both
        // show it, so the change has to be stored, not only echoed.
        new SetOrderStateRunnable(id, new Status(13), this, config) {
            public void onSuccess(SetOrderStateResult t) { got = t; }
        }.run();
        assertEquals(1, ((SetOrderStateResult) got).status);
        assertEquals(13, ((BookingDetails) status(id)).state.code);
        assertEquals(13, server.order(id).status.code);
    }

    @Test
    public void openOrdersAndLastOrderAreTheCustomers() {
        place(booking("anna", 0.09));
        // This second of anna's orders is the one GetLastOrderRunnable must report; ben's order
        // must stay out of anna's open list and out of her last order.
        long last = place(booking("anna", 0.05));
        place(booking("ben", 0.09));
        new GetOrderIdsRunnable("anna", this, config) {
            public void onSuccess(CatalogList t) { got = t; }
            public void onError(int errorCode) { got = errorCode; }
        }.run();
        assertEquals(2, ((CatalogList) got).items.size());

        // The booking passed here is newly built and never placed, yet the reply must carry the id
        // of anna's last placed order.
        new GetLastOrderRunnable(booking("anna", 0.05), this, config) {
            public void onSuccess(TimestampedStatus t) { got = t; }
            public void onError(int errorCode) { got = errorCode; }
        }.run();
        assertEquals(1, ((TimestampedStatus) got).status);
        assertEquals(last, ((TimestampedStatus) got).orderId);
    }

    @Test
    public void historyAndBillsOfADateRange() throws Exception {
        long id = place(booking("anna", 0.09));
        reach(id, 6);
        // The history and bill runnables take a list of AppConfig entries and report through
        // onResult; here the list holds only the test server.
        ArrayList servers = new ArrayList();
        servers.add(new AppConfig("local", config));
        Date now = new Date();
        final ArrayList[] found = new ArrayList[3];
        // A window from an hour back to an hour ahead holds the order just placed. The window from
        // 48 to 24 hours back must come back as an empty list, not null.
        new GetHistoryOrdersRunnable(servers, "anna", new Date(now.getTime() - HOUR), new Date(now.getTime() + HOUR), this) {
            public void onResult(ArrayList nodes) { found[0] = nodes; }
        }.run();
        new GetHistoryOrdersRunnable(servers, "anna", new Date(now.getTime() - 48 * HOUR), new Date(now.getTime() - 24 * HOUR), this) {
            public void onResult(ArrayList nodes) { found[1] = nodes; }
        }.run();
        new GetBillsRunnable(servers, "anna", new Date(now.getTime() - HOUR), new Date(now.getTime() + HOUR), this) {
            public void onResult(ArrayList nodes) { found[2] = nodes; }
        }.run();
        assertEquals(id, ((Booking) found[0].get(0)).id);
        assertEquals(0, found[1].size());
        BillDetails bill = (BillDetails) found[2].get(0);
        // The bill number is B- followed by the order id, e.g. B-7 for order 7.
        assertEquals("B-" + id, bill.billNumber);
        assertTrue(bill.price > 0 && bill.created != null);
    }

    private BookingList discounts() {
        new GetOrdersRunnable("acc-1", this, config) {
            public void onSuccess(BookingList t) { got = t; }
            public void onError(int errorCode) { got = errorCode; }
        }.run();
        return (BookingList) got;
    }

    private int checkKey(String key) {
        new CheckDiscountKeyRunnable(key, "acc-1", this, config) {
            public void onSuccess(TicketInfo t) { got = t; }
            public void onError(int errorCode) { got = errorCode; }
        }.run();
        return ((TicketInfo) got).code;
    }

    @Test
    public void aCheckedKeyJoinsTheAccountsDiscounts() {
        // Account acc-1 starts with no discounts. An unknown key yields code 0 and adds nothing,
        // while WELCOME10 yields 1 and then appears as the first PriceItem in the account's list.
        assertEquals(0, discounts().bookings.size());
        assertEquals(0, checkKey("NO-SUCH-KEY"));
        assertEquals(1, checkKey("WELCOME10"));
        assertEquals("WELCOME10", ((PriceItem) discounts().bookings.get(0)).code);
    }

    @Test
    public void taxiPositionsShowTheAssignedTaxi() throws Exception {
        long id = place(booking("anna", 0.09));
        // The contact index at code 3 is taken as the id of the assigned taxi.
        int taxiId = reach(id, 3).contact.index;
        new GetTaxiPositionListRunnable(this, config) {
            public void onSuccess(FareCategories t) { got = t; }
            public void onError(int errorCode) { got = errorCode; }
        }.run();
        for (Object o : ((FareCategories) got).fareClasses) {
            Tier taxi = (Tier) o;
            // In the position list, slots must be 1 for the tier whose level equals that id and 0
            // for every other tier.
            assertEquals(taxi.level == taxiId ? 1 : 0, taxi.slots);
        }
    }

    @Test
    public void serverDownGivesConnectionError() throws IOException {
        server.close();
        // With the server closed the request cannot connect, so the callback gets
        // OrderFlow.ERROR_CONNECTION; order id 1 need not exist.
        assertEquals(OrderFlow.ERROR_CONNECTION, status(1));
    }

    /** Points config at a one-shot server that answers any request with this frame. */
    private void answerWith(final int type, final int... body) throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 1 is enough for the single
        // connection; binding to loopback keeps the socket local.
        final ServerSocket fake = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        config = new OrderFlowConfig(fake.getInetAddress().getHostAddress(), fake.getLocalPort());
        new Thread(() -> {
            // Both sockets sit in the try-with-resources, so the server answers exactly one
            // request and then stops listening.
            try (ServerSocket s = fake; Socket c = s.accept()) {
                DataInputStream in = new DataInputStream(c.getInputStream());
                // Reads the request frame the way the client writes it: an unsigned 16-bit type, a
                // 32-bit length, then that many bytes, which are discarded.
                in.readUnsignedShort();
                in.readFully(new byte[in.readInt()]);
                DataOutputStream out = new DataOutputStream(c.getOutputStream());
                // The reply uses the same frame layout, with each body int written as a single
                // byte, so body.length is the byte count; for example, 51, 0, 0, 0, 0 sends type
                // 51 with a four-byte body.
                out.writeShort(type);
                out.writeInt(body.length);
                for (int b : body)
                    out.write(b);
            } catch (IOException ignored) {
            }
        }).start();
    }

    @Test
    public void wrongTruncatedOrRefusingRepliesGiveNull() throws IOException {
        // Each answerWith replaces config, so the next status call talks to that one-shot socket.
        // The first two replies must give ERROR_BAD_REPLY without calling onRequestFailed. Only
        // the third, type 2 with a twelve-byte body, must give ERROR_SESSION_REFUSED and raise
        // refused to 1.
        answerWith(51, 0, 0, 0, 0);
        assertEquals(OrderFlow.ERROR_BAD_REPLY, status(1));
        answerWith(45, 0, 1);
        assertEquals(OrderFlow.ERROR_BAD_REPLY, status(1));
        assertEquals(0, refused);
        answerWith(2, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertEquals(OrderFlow.ERROR_SESSION_REFUSED, status(1));
        assertEquals(1, refused);
    }
}
