// Stand-in for the taxi order server: travel.protocol packets over TCP on loopback, state in memory.
package orderserver;

import static travel.protocol.Packet.*;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.billing.Booking;
import app.billing.PriceItem;
import app.billing.Quote;
import app.billing.Status;
import travel.protocol.AuthResult;
import travel.protocol.PacketBuffer;
import travel.protocol.SetOrderStateResult;

/**
 * One request per connection, framed as OrderFlow frames it: u16 message type, u32 body length,
 * body. Requests are read and replies written with travel.protocol.Packet's field readers and
 * writers. Orders keep the Booking the app sent; Booking.customerPhone is the customer. A placed order
 * advances with the server's clock, one state each step (its length given when the server starts):
 * searching (2), waiting for the assigned taxi (3), the taxi on its way to the pickup (4), in ride
 * (14), done (6); while no taxi is free it keeps searching. A preorder waits in state 1 until its
 * pickup time. A customer's second open order on the same route is refused (8).
 */
public class OrderServer implements AutoCloseable {

    /** The fleet: taxi id, car, driver's phone. */
    private static final String[][] FLEET = {{"7", "White sedan", "+10000000007"}, {"12", "Grey van", "+10000000012"}};
    private static final double BASE_FARE = 3.0, PER_KM = 1.2, KM_PER_MINUTE = 0.5;
    /** The default step: how long an order stays in each state, in milliseconds. */
    public static final long STEP = 20000;

    /** The host put in bill replies (the bill page's web server). */
    public String billHost = "localhost";

    private final ServerSocket serverSocket;
    private final long step;
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final List<Taxi> taxis = new ArrayList<>();
    private final List<PriceItem> discounts = new ArrayList<>();
    /** The device locations the app sent: latitude, longitude. */
    private final List<double[]> locations = new ArrayList<>();
    /** Discount codes each account has activated with a key check. */
    private final Map<String, List<PriceItem>> accountDiscounts = new HashMap<>();
    private long nextOrderId = 1001;

    static class Taxi {
        int id;
        String car, phone;
        double lat, lon;
    }

    public static class Order {
        Booking booking;
        double price;
        int wantedTaxi;
        Taxi taxi;
        /** When the order's current step began, on the server's clock. */
        long since;
        /** What the order asked for besides the Booking: the order type and the other service with its details. */
        public int type;
        public String service, serviceDetails;
    }

    public OrderServer() throws IOException {
        this(STEP);
    }

    /** Orders move one state every step milliseconds. */
    public OrderServer(long step) throws IOException {
        this.step = step;
        for (String[] row : FLEET) {
            Taxi t = new Taxi();
            t.id = Integer.parseInt(row[0]);
            t.car = row[1];
            t.phone = row[2];
            taxis.add(t);
        }
        discounts.add(discount("WELCOME10", "10% off", 1, 10));
        discounts.add(discount("MINUS5", "5 off", 0, 5));
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::acceptLoop, "order-server");
        thread.setDaemon(true);
        thread.start();
    }

    public String getHost() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The order request as stored, or null. */
    public synchronized Order placed(long id) {
        return orders.get(id);
    }

    /** The order as stored, in the state the clock has brought it to, or null. */
    public synchronized Booking order(long id) {
        for (Order o : orders.values())
            advance(o, System.currentTimeMillis());
        Order o = orders.get(id);
        return o == null ? null : o.booking;
    }

    /** The device locations received so far, oldest first. */
    public synchronized List<double[]> locations() {
        return new ArrayList<>(locations);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try (Socket s = serverSocket.accept()) {
                if (serverSocket.isClosed())
                    break;
                DataInputStream in = new DataInputStream(s.getInputStream());
                int type = in.readUnsignedShort();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                PacketBuffer reply = answer(type, new PacketBuffer(body));
                if (reply == null)
                    continue;
                int replyType = type == 54 ? new AuthResult().getMessageType()
                        : type == 3 ? new SetOrderStateResult().getMessageType() : type + 1;
                reply.prependBuffer(writeInt(reply.size()));
                reply.prependBuffer(writeShort(replyType));
                OutputStream out = s.getOutputStream();
                out.write(reply.toByteArray());
                out.flush();
            } catch (Exception e) {
                // a broken request closes its connection only
            }
        }
    }

    private synchronized PacketBuffer answer(int type, PacketBuffer in) throws Exception {
        PacketBuffer out = new PacketBuffer();
        Date now = new Date();
        for (Order o : orders.values())
            advance(o, now.getTime());
        switch (type) {
            case 52: { // price and arrival estimate
                Booking b = readBooking(in);
                int selection = readShort(in);
                int taxiId = readShort(in);
                PriceItem discount = readDiscount(in);
                Taxi taxi = freeTaxi(selection == 3 ? taxiId : 0);
                double km = tripKm(b);
                Date arrival = taxi == null ? now : new Date(Math.max(b.endDate.getTime(),
                        now.getTime() + driveMillis(approachKm(taxi, b))));
                out.appendBuffer(writeShort(taxi == null ? 2 : 1));
                out.appendBuffer(writeShort(taxi == null ? 0 : taxi.id));
                out.appendBuffer(writeString(taxi == null ? "" : taxi.car));
                out.appendBuffer(writeString(""));
                out.appendBuffer(writeString(""));
                out.appendBuffer(writeScaledDouble(taxi == null ? 0 : taxi.lat));
                out.appendBuffer(writeScaledDouble(taxi == null ? 0 : taxi.lon));
                out.appendBuffer(writeShort(0));
                out.appendBuffer(writeScaledDouble(km));
                out.appendBuffer(writeDate(arrival));
                out.appendBuffer(writeScaledDouble(price(b, discount)));
                out.appendBuffer(writeShort((int) (driveMillis(km) / 60000)));
                out.appendBuffer(writeScaledDouble(1.0));
                out.appendBuffer(writeScaledDouble(1.0));
                out.appendBuffer(writeString(""));
                out.appendBuffer(writeScaledDouble(0));
                out.appendBuffer(writeDiscount(discount));
                out.appendBuffer(writeShort(4));
                out.appendBuffer(writeString(""));
                return out;
            }
            case 54: { // place an order
                Order o = new Order();
                o.booking = readBooking(in);
                readString(in);
                o.type = readShort(in);
                o.wantedTaxi = readShort(in);
                double budget = readScaledDouble(in);
                readBoolean(in);
                PriceItem discount = readDiscount(in);
                readString(in);
                o.service = readString(in);
                o.serviceDetails = readString(in);
                o.booking.channel = readString(in);
                o.booking.priority = readInt(in);
                for (Order open : orders.values())
                    if (!open.booking.isFinished() && open.booking.customerPhone.equals(o.booking.customerPhone) && sameRoute(open.booking, o.booking)) {
                        // the customer has already ordered this route (8)
                        out.appendBuffer(writeShort(8));
                        out.appendBuffer(writeLong(0));
                        out.appendBuffer(writeString(""));
                        return out;
                    }
                o.price = budget > 0 ? budget : price(o.booking, discount);
                o.booking.id = nextOrderId++;
                o.booking.status = new Status(o.booking.endDate.after(o.booking.startDate) ? 1 : 2);
                o.since = now.getTime();
                orders.put(o.booking.id, o);
                out.appendBuffer(writeShort(1));
                out.appendBuffer(writeLong(o.booking.id));
                out.appendBuffer(writeString(""));
                return out;
            }
            case 44: { // order status
                Order o = orders.get(readLong(in));
                Booking b = o == null ? new Booking() : o.booking;
                int code = b.status.code;
                Quote contact = new Quote();
                List<double[]> route = new ArrayList<>();
                long eta = 0;
                if (o != null && o.taxi != null && (code == 3 || code == 4 || code == 14)) {
                    contact.index = o.taxi.id;
                    contact.name = o.taxi.car;
                    contact.phone = o.taxi.phone;
                    contact.latitude = o.taxi.lat;
                    contact.longitude = o.taxi.lon;
                    route.add(new double[] {o.taxi.lat, o.taxi.lon});
                    route.add(code != 14 ? new double[] {b.fromLatitude, b.fromLongitude} : new double[] {b.toLatitude, b.toLongitude});
                    eta = driveMillis(code != 14 ? approachKm(o.taxi, b) : tripKm(b));
                }
                out.appendBuffer(writeShort(o == null ? 2 : 1));
                out.appendBuffer(writeStatus(b.status));
                out.appendBuffer(writeQuote(contact));
                out.appendBuffer(writeScaledDouble(o == null ? 0 : o.price));
                out.appendBuffer(writeDate(new Date(now.getTime() + eta)));
                out.appendBuffer(writeShort(4));
                out.appendBuffer(writeShort(route.size()));
                for (double[] point : route) {
                    out.appendBuffer(writeScaledDouble(point[0]));
                    out.appendBuffer(writeScaledDouble(point[1]));
                }
                out.appendBuffer(writeDate(b.endDate));
                return out;
            }
            case 3: { // change an order's state (cancel)
                Order o = orders.get(readLong(in));
                Status state = readStatus(in);
                boolean changed = o != null && !o.booking.isFinished();
                if (changed) {
                    o.booking.status = state;
                    o.since = now.getTime();
                }
                out.appendBuffer(writeShort(changed ? 1 : 2));
                return out;
            }
            case 5: { // one order's data
                Order o = orders.get(readLong(in));
                out.appendBuffer(writeShort(o == null ? 2 : 1));
                out.appendBuffer(writeBooking(o == null ? new Booking() : o.booking));
                return out;
            }
            case 14: { // the customer's latest order
                String customer = readBooking(in).customerPhone;
                long id = 0;
                for (Order o : orders.values())
                    if (o.booking.customerPhone.equals(customer))
                        id = o.booking.id;
                out.appendBuffer(writeShort(id == 0 ? 0 : 1));
                out.appendBuffer(writeLong(id));
                return out;
            }
            case 20: { // the customer's open orders
                List<Booking> open = customerOrders(readString(in), null, null);
                open.removeIf(Booking::isFinished);
                out.appendBuffer(writeShort(open.size()));
                return appendBookings(out, open);
            }
            case 25: { // the customer's orders with a pickup time in a range
                return appendBookings(out, customerOrders(readString(in), readDate(in), readDate(in)));
            }
            case 22: { // bills of the customer's finished orders in a range
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                List<String> bills = new ArrayList<>();
                for (Booking b : customerOrders(readString(in), readDate(in), readDate(in)))
                    if (b.status.code == 6)
                        bills.add(String.format(Locale.US, "{\"type\":1,\"billNumber\":\"B-%d\",\"created\":\"%s\","
                                + "\"pickupDate\":\"%s\",\"price\":%.2f,\"hash\":\"%08x\",\"currency\":\"EUR\"}",
                                b.id, day.format(b.startDate), day.format(b.endDate), orders.get(b.id).price,
                                Long.hashCode(b.id * 2654435761L)));
                out.appendBuffer(writeString(billHost));
                out.appendBuffer(writeShort(bills.size()));
                for (String bill : bills)
                    out.appendBuffer(writeString(bill));
                return out;
            }
            case 50: { // discounts an account has activated
                List<PriceItem> active = accountDiscounts.getOrDefault(readString(in), new ArrayList<>());
                out.appendBuffer(writeShort(0));
                out.appendBuffer(writeShort(active.size()));
                for (PriceItem p : active)
                    out.appendBuffer(writeDiscount(p));
                return out;
            }
            case 35: { // check a discount key and activate it for the account
                String key = readString(in);
                String account = readString(in);
                PriceItem found = null;
                for (PriceItem p : discounts)
                    if (p.code.equals(key) && p.validUntil.after(now))
                        found = p;
                if (found != null && !accountDiscounts.computeIfAbsent(account, a -> new ArrayList<>()).contains(found))
                    accountDiscounts.get(account).add(found);
                out.appendBuffer(writeShort(found == null ? 0 : 1));
                out.appendBuffer(writeDiscount(found == null ? new PriceItem() : found));
                out.appendBuffer(writeString(found == null ? "" : found.label));
                return out;
            }
            case 11: { // taxi positions; slots 1 = busy
                out.appendBuffer(writeShort(taxis.size()));
                for (Taxi t : taxis) {
                    out.appendBuffer(writeShort(t.id));
                    out.appendBuffer(writeScaledDouble(t.lat));
                    out.appendBuffer(writeScaledDouble(t.lon));
                    out.appendBuffer(writeByte(isFree(t) ? 0 : 1));
                }
                return out;
            }
            case 27: { // the device's location; nothing is known about a route
                readShort(in);
                readDate(in);
                locations.add(new double[] {readScaledDouble(in), readScaledDouble(in)});
                out.appendBuffer(writeShort(0));
                out.appendBuffer(writeQuote(new Quote()));
                out.appendBuffer(writeScaledDouble(0));
                return out;
            }
            default:
                return null;
        }
    }

    /** Brings an order to the state it has reached by now: a preorder is searched for from its pickup time. */
    private void advance(Order o, long now) {
        if (o.booking.status.code == 1 && now >= o.booking.endDate.getTime()) {
            o.booking.status = new Status(2);
            o.since = o.booking.endDate.getTime();
        }
        while (o.since + step <= now && next(o))
            o.since += step;
    }

    /**
     * Moves an order one step on: a taxi is assigned, drives to the pickup, then to the destination.
     * False when the order moves no more.
     */
    private boolean next(Order o) {
        Booking b = o.booking;
        switch (b.status.code) {
            case 2:
                o.taxi = freeTaxi(o.wantedTaxi);
                if (o.taxi == null)
                    return true;
                if (o.taxi.lat == 0 && o.taxi.lon == 0) {
                    // a taxi seen for the first time waits one kilometre north of the pickup
                    o.taxi.lat = b.fromLatitude + 0.009;
                    o.taxi.lon = b.fromLongitude;
                }
                b.status = new Status(3);
                return true;
            case 3:
                b.status = new Status(4);
                return true;
            case 4:
                o.taxi.lat = b.fromLatitude;
                o.taxi.lon = b.fromLongitude;
                b.status = new Status(14);
                return true;
            case 14:
                if (b.toLatitude != 0 || b.toLongitude != 0) {
                    o.taxi.lat = b.toLatitude;
                    o.taxi.lon = b.toLongitude;
                }
                b.status = new Status(6);
                return true;
        }
        return false;
    }

    private boolean isFree(Taxi t) {
        for (Order o : orders.values())
            if (o.taxi == t && (o.booking.status.code == 3 || o.booking.status.code == 4 || o.booking.status.code == 14))
                return false;
        return true;
    }

    /** The wanted taxi if it is free, else the first free one, else null. */
    private Taxi freeTaxi(int wanted) {
        Taxi any = null;
        for (Taxi t : taxis) {
            if (!isFree(t))
                continue;
            if (t.id == wanted)
                return t;
            if (any == null)
                any = t;
        }
        return any;
    }

    private List<Booking> customerOrders(String customer, Date from, Date to) {
        List<Booking> found = new ArrayList<>();
        for (Order o : orders.values())
            if (o.booking.customerPhone.equals(customer) && (from == null
                    || (!o.booking.endDate.before(from) && !o.booking.endDate.after(to))))
                found.add(o.booking);
        return found;
    }

    private static PacketBuffer appendBookings(PacketBuffer out, List<Booking> bookings) {
        out.appendBuffer(writeShort(bookings.size()));
        for (Booking b : bookings)
            out.appendBuffer(writeBooking(b));
        return out;
    }

    /** Fare from the pickup and destination coordinates, less the discount; 0 without a destination. */
    private static double price(Booking b, PriceItem discount) {
        if (b.toLatitude == 0 && b.toLongitude == 0)
            return 0;
        double fare = BASE_FARE + PER_KM * tripKm(b);
        if (discount.rate > 0)
            fare = discount.unit == 1 ? fare * (1 - discount.rate / 100) : fare - discount.rate;
        return Math.max(0, Math.round(fare * 100) / 100.0);
    }

    private static boolean sameRoute(Booking a, Booking b) {
        return a.fromLatitude == b.fromLatitude && a.fromLongitude == b.fromLongitude && a.toLatitude == b.toLatitude && a.toLongitude == b.toLongitude;
    }

    private static double tripKm(Booking b) {
        return (b.toLatitude == 0 && b.toLongitude == 0) ? 0 : km(b.fromLatitude, b.fromLongitude, b.toLatitude, b.toLongitude);
    }

    private static double approachKm(Taxi t, Booking b) {
        return (t.lat == 0 && t.lon == 0) ? 1 : km(t.lat, t.lon, b.fromLatitude, b.fromLongitude);
    }

    /** Driving time in milliseconds. */
    private static long driveMillis(double km) {
        return (long) Math.ceil(km / KM_PER_MINUTE) * 60000;
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** A request's discount: label, unit and rate only (Packet.writePriceItem). */
    private static PriceItem readDiscount(PacketBuffer in) throws Exception {
        PriceItem p = new PriceItem();
        p.label = readString(in);
        p.unit = readShort(in);
        p.rate = readScaledDouble(in);
        return p;
    }

    /** A reply's discount, all the fields Packet.readPriceItem reads. */
    private static PacketBuffer writeDiscount(PriceItem p) {
        PacketBuffer out = new PacketBuffer();
        out.appendBuffer(writeString(p.label));
        out.appendBuffer(writeShort(p.unit));
        out.appendBuffer(writeScaledDouble(p.rate));
        out.appendBuffer(writeString(p.code));
        out.appendBuffer(writeString(p.note));
        out.appendBuffer(writeBoolean(p.active));
        out.appendBuffer(writeShort(p.used));
        out.appendBuffer(writeShort(p.capacity));
        out.appendBuffer(writeScaledDouble(p.amount));
        out.appendBuffer(writeDate(p.validUntil == null ? new Date(0) : p.validUntil));
        out.appendBuffer(writeInt(p.kind));
        return out;
    }

    private static PriceItem discount(String code, String label, int unit, double rate) {
        PriceItem p = new PriceItem();
        p.code = code;
        p.label = label;
        p.unit = unit;
        p.rate = rate;
        p.active = true;
        p.kind = 1;
        p.validUntil = new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        return p;
    }
}
