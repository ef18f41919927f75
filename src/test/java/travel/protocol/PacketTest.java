package travel.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.billing.BillDetails;
import app.billing.Booking;
import app.billing.PriceItem;
import app.billing.Quote;
import app.billing.Status;
import app.billing.Tier;
import app.core.Coordinate;
import app.errors.DecodeException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import org.junit.Test;

/** Wire layout of every request and reply: fields in code order, big-endian, no tags. */
public class PacketTest {

    private static final Date T1 = new Date(1700000000123L);
    private static final Date T2 = new Date(1700000600456L);

    /** Reads what a request encoded, the way the server does. */
    private static DataInputStream body(Packet p) {
        return new DataInputStream(new ByteArrayInputStream(p.encode().toByteArray()));
    }

    private static double scaled(DataInputStream in) throws IOException {
        return in.readInt() / 1E6;
    }

    /** Builds a reply body, the way the server does. */
    private static class Out extends DataOutputStream {
        Out() { super(new ByteArrayOutputStream()); }
        Out s(int v) throws IOException { writeShort(v); return this; }
        Out i(int v) throws IOException { writeInt(v); return this; }
        Out l(long v) throws IOException { writeLong(v); return this; }
        Out d(double v) throws IOException { writeInt((int) (v * 1E6)); return this; }
        Out t(String v) throws IOException { writeUTF(v); return this; }
        Out b(int v) throws IOException { writeByte(v); return this; }
        Out quote(int index, String zone) throws IOException {
            s(index).t("car").t("cat").t("desc").d(56.95).d(24.1).s(3);
            return zone == null ? this : t(zone);
        }
        Out priceItem() throws IOException {
            return t("10% off").s(1).d(10).t("WELCOME10").t("note").b(1).s(2).s(5).d(2.5).l(T2.getTime()).i(7);
        }
        Out booking(long id) throws IOException {
            return l(id).s(3).t("login").t("").t("").t("Main St").t("5").t("Riga").d(56.9).d(24.1)
                    .t("Side St").t("7").t("Jurmala").d(56.97).d(23.8).l(T1.getTime()).l(T2.getTime())
                    .t("ring twice").t("1,2").t("V1").i(42).t("card-1");
        }
        PacketBuffer buf() { return new PacketBuffer(((ByteArrayOutputStream) out).toByteArray()); }
    }

    private static Booking booking() {
        Booking b = new Booking();
        b.id = 77;
        b.status = new Status(2);
        b.customerPhone = "login";
        b.fromStreet = "Main St";
        b.fromHouseNumber = "5";
        b.fromCity = "Riga";
        b.fromLatitude = 56.9;
        b.fromLongitude = 24.1;
        b.toStreet = "Side St";
        b.toHouseNumber = "7";
        b.toCity = "Jurmala";
        b.toLatitude = 56.97;
        b.toLongitude = 23.8;
        b.startDate = T1;
        b.endDate = T2;
        b.comment = "ring twice";
        b.options = "A B ";
        b.notes = "V1";
        b.regionId = 42;
        b.region = "card-1";
        return b;
    }

    private static void assertBooking(DataInputStream in) throws IOException {
        assertEquals(77, in.readLong());
        assertEquals(2, in.readUnsignedShort());
        assertEquals("login", in.readUTF());
        assertEquals("", in.readUTF());
        assertEquals("", in.readUTF());
        assertEquals("Main St", in.readUTF());
        assertEquals("5", in.readUTF());
        assertEquals("Riga", in.readUTF());
        assertEquals(56.9, scaled(in), 1e-6);
        assertEquals(24.1, scaled(in), 1e-6);
        assertEquals("Side St", in.readUTF());
        assertEquals("7", in.readUTF());
        assertEquals("Jurmala", in.readUTF());
        assertEquals(56.97, scaled(in), 1e-6);
        assertEquals(23.8, scaled(in), 1e-6);
        assertEquals(T1.getTime(), in.readLong());
        assertEquals(T2.getTime(), in.readLong());
        assertEquals("ring twice", in.readUTF());
        assertEquals("A B ", in.readUTF());
        assertEquals("V1", in.readUTF());
        assertEquals(42, in.readInt());
        assertEquals("card-1", in.readUTF());
    }

    private static void assertDiscount(DataInputStream in) throws IOException {
        assertEquals("10% off", in.readUTF());
        assertEquals(1, in.readUnsignedShort());
        assertEquals(10, scaled(in), 1e-6);
    }

    private static PriceItem discount() {
        PriceItem d = new PriceItem();
        d.label = "10% off";
        d.unit = 1;
        d.rate = 10;
        d.code = "not sent";
        return d;
    }

    @Test
    public void simpleRequestsEncodeTheirFieldsInOrder() throws IOException {
        ClockSync cs = new ClockSync();
        cs.orderId = 1234567890123L;
        cs.state = new Status(13);
        DataInputStream in = body(cs);
        assertEquals(1234567890123L, in.readLong());
        assertEquals(13, in.readUnsignedShort());
        assertEquals(0, in.available());

        TimeRequest tr = new TimeRequest();
        tr.orderId = 5;
        ServerClock sc = new ServerClock();
        sc.orderId = 6;
        assertEquals(5, body(tr).readLong());
        assertEquals(6, body(sc).readLong());
        assertEquals(0, body(new AckMessage()).available());

        StatusText st = new StatusText();
        st.userId = "cust-1";
        Notice n = new Notice();
        n.accountId = "acc-1";
        assertEquals("cust-1", body(st).readUTF());
        assertEquals("acc-1", body(n).readUTF());

        CheckDiscountKeyRequest loc = new CheckDiscountKeyRequest();
        loc.key = "CODE";
        loc.accountId = "acc-1";
        in = body(loc);
        assertEquals("CODE", in.readUTF());
        assertEquals("acc-1", in.readUTF());

        TravelWindow tw = new TravelWindow();
        tw.name = "1234";
        tw.startDate = T1;
        tw.endDate = T2;
        TravelWindowRequest twr = new TravelWindowRequest();
        twr.label = "user";
        twr.fromDate = T1;
        twr.toDate = T2;
        for (DataInputStream window : new DataInputStream[] {body(tw), body(twr)}) {
            window.readUTF();
            assertEquals(T1.getTime(), window.readLong());
            assertEquals(T2.getTime(), window.readLong());
            assertEquals(0, window.available());
        }

        GeoStamp gs = new GeoStamp();
        gs.kind = 2;
        gs.recordedAt = T1;
        gs.latitude = 56.95;
        gs.longitude = -24.1;
        in = body(gs);
        assertEquals(2, in.readUnsignedShort());
        assertEquals(T1.getTime(), in.readLong());
        assertEquals(56.95, scaled(in), 1e-6);
        assertEquals(-24.1, scaled(in), 1e-6);
        assertEquals(0, in.available());
    }

    @Test
    public void orderRequestsEncodeTheBookingAndTheirFieldsInOrder() throws IOException {
        ProfileInfo pi = new ProfileInfo();
        pi.profile = booking();
        DataInputStream in = body(pi);
        assertBooking(in);
        assertEquals(0, in.available());

        FlightSearchRequest fs = new FlightSearchRequest();
        fs.catalogItem = booking();
        fs.orderType = 3;
        fs.taxiId = 17;
        fs.options = discount();
        fs.serviceType = "2";
        fs.serviceDetails = "details";
        fs.channel = "card";
        fs.priority = 4;
        fs.flags = 7;
        in = body(fs);
        assertBooking(in);
        assertEquals(3, in.readUnsignedShort());
        assertEquals(17, in.readUnsignedShort());
        assertDiscount(in);
        assertEquals("2", in.readUTF());
        assertEquals("details", in.readUTF());
        assertEquals("card", in.readUTF());
        assertEquals(4, in.readInt());
        assertEquals(1, in.readInt());
        assertEquals(7, in.readInt());
        assertEquals(0, in.available());

        BookingRequest br = new BookingRequest();
        br.itinerary = booking();
        br.userId = "cust-1";
        br.orderType = 4;
        br.taxiId = 17;
        br.budget = 12.5;
        br.addressesValid = true;
        br.options = discount();
        br.note = "Anna";
        br.serviceType = "2";
        br.serviceDetails = "details";
        br.channel = "card";
        br.priority = 3;
        br.flags = 7;
        in = body(br);
        assertBooking(in);
        assertEquals("cust-1", in.readUTF());
        assertEquals(4, in.readUnsignedShort());
        assertEquals(17, in.readUnsignedShort());
        assertEquals(12.5, scaled(in), 1e-6);
        assertTrue(in.readBoolean());
        assertDiscount(in);
        assertEquals("Anna", in.readUTF());
        assertEquals("2", in.readUTF());
        assertEquals("details", in.readUTF());
        assertEquals("card", in.readUTF());
        assertEquals(3, in.readInt());
        assertEquals(1, in.readInt());
        assertEquals(7, in.readInt());
        assertEquals(0, in.available());

        BookingInfo bi = new BookingInfo();
        bi.createdAt = T1;
        bi.revision = 9;
        bi.region = new Status(4);
        bi.itinerary = booking();
        bi.contact.index = 12;
        bi.contact.phone = "+371";
        in = body(bi);
        assertEquals(T1.getTime(), in.readLong());
        assertEquals(9, in.readLong());
        assertEquals(4, in.readUnsignedShort());
        assertBooking(in);
        assertEquals(12, in.readUnsignedShort());
        in.readUTF();
        in.readUTF();
        in.readUTF();
        in.readInt();
        in.readInt();
        in.readUnsignedShort();
        assertEquals("+371", in.readUTF());
        assertEquals(0, in.available());
    }

    @Test
    public void scalarRepliesDecodeTheirFieldsInOrder() throws Exception {
        AuthResult ar = new AuthResult();
        ar.decode(new Out().s(1).l(555).t("tok").buf());
        assertEquals(1, ar.resultCode);
        assertEquals(555, ar.orderId);
        assertEquals("tok", ar.token);

        SetOrderStateResult sr = new SetOrderStateResult();
        sr.decode(new Out().s(1).buf());
        assertEquals(1, sr.status);

        TimestampedStatus ts = new TimestampedStatus();
        ts.decode(new Out().s(2).l(888).buf());
        assertEquals(2, ts.status);
        assertEquals(888, ts.orderId);

        TicketInfo ti = new TicketInfo();
        ti.decode(new Out().s(1).priceItem().t("label").buf());
        assertEquals(1, ti.code);
        assertEquals("label", ti.label);
        PriceItem d = ti.details;
        assertEquals("10% off", d.label);
        assertEquals(1, d.unit);
        assertEquals(10, d.rate, 1e-6);
        assertEquals("WELCOME10", d.code);
        assertEquals("note", d.note);
        assertTrue(d.active);
        assertEquals(2, d.used);
        assertEquals(5, d.capacity);
        assertEquals(2.5, d.amount, 1e-6);
        assertEquals(T2, d.validUntil);
        assertEquals(7, d.kind);

        RouteDetail rd = new RouteDetail();
        rd.decode(new Out().s(3).quote(9, "zone").d(7.25).buf());
        assertEquals(3, rd.routeId);
        assertEquals(9, rd.location.index);
        assertEquals("zone", rd.location.phone);
        assertEquals(7.25, rd.fare.value, 1e-6);

        SimulateReplay sim = new SimulateReplay();
        sim.decode(new Out().s(1).quote(17, null).d(4.5).l(T1.getTime()).d(12.5).s(8).d(1.5).d(0.5)
                .t("carrier").d(3).priceItem().s(4).t("note").buf());
        assertEquals(1, sim.status);
        Quote q = sim.taxi;
        assertEquals(17, q.index);
        assertEquals("car", q.name);
        assertEquals("cat", q.category);
        assertEquals("desc", q.description);
        assertEquals(56.95, q.latitude, 1e-6);
        assertEquals(24.1, q.longitude, 1e-6);
        assertEquals(3, q.days);
        assertEquals(4.5, sim.distance, 1e-6);
        assertEquals(T1, sim.arrivalTime);
        assertEquals(12.5, sim.price, 1e-6);
        assertEquals(8, sim.travelTime);
        assertEquals(1.5, sim.surcharge, 1e-6);
        assertEquals(0.5, sim.discount, 1e-6);
        assertEquals("carrier", sim.carrier);
        assertEquals(3, sim.weight, 1e-6);
        assertEquals(7, sim.fareDetails.kind);
        assertEquals(4, sim.seats);
        assertEquals("note", sim.note);

        BookingDetails bd = new BookingDetails();
        bd.decode(new Out().s(1).s(4).quote(12, "+371 2000").d(9.5).l(T1.getTime()).s(2)
                .s(2).d(56.9).d(24.1).d(56.95).d(24.2).l(T2.getTime()).buf());
        assertEquals(1, bd.status);
        assertEquals(4, bd.state.code);
        assertEquals(12, bd.contact.index);
        assertEquals("+371 2000", bd.contact.phone);
        assertEquals(9.5, bd.totalPrice, 1e-6);
        assertEquals(T1, bd.arrivalTime);
        assertEquals(2, bd.seatCount);
        assertEquals(2, bd.route.size());
        Coordinate second = (Coordinate) bd.route.get(1);
        assertEquals(56.95, second.latitude, 1e-6);
        assertEquals(24.2, second.longitude, 1e-6);
        assertEquals(T2, bd.endDate);
    }

    @Test
    public void listRepliesDecodeEveryElement() throws Exception {
        BookingList bl = new BookingList();
        bl.decode(new Out().s(3).s(2).priceItem().priceItem().buf());
        assertEquals(3, bl.pageNumber);
        assertEquals(2, bl.bookings.size());
        assertEquals("WELCOME10", ((PriceItem) bl.bookings.get(1)).code);

        CatalogList cl = new CatalogList();
        cl.decode(new Out().s(5).s(2).booking(1).booking(2).buf());
        assertEquals(5, cl.totalCount);
        assertEquals(2, ((Booking) cl.items.get(1)).id);

        CatalogItemList cil = new CatalogItemList();
        cil.decode(new Out().s(1).booking(3).buf());
        Booking b = (Booking) cil.items.get(0);
        assertEquals(3, b.id);
        assertEquals(3, b.status.code);
        assertEquals("Riga", b.fromCity);
        assertEquals(T2, b.endDate);
        assertEquals("1,2", b.options);
        assertEquals(42, b.regionId);
        assertEquals("card-1", b.region);

        SingleItemResult sir = new SingleItemResult();
        sir.decode(new Out().s(1).booking(4).buf());
        assertEquals(1, sir.resultCode);
        assertEquals(4, sir.item.id);

        FareCategories fc = new FareCategories();
        fc.decode(new Out().s(1).s(8).d(56.9).d(24.1).b(200).buf());
        Tier tier = (Tier) fc.fareClasses.get(0);
        assertEquals(8, tier.level);
        assertEquals(56.9, tier.minWeight, 1e-6);
        assertEquals(24.1, tier.maxWeight, 1e-6);
        assertEquals(200, tier.slots);

        LabeledEntries le = new LabeledEntries();
        le.decode(new Out().t("127.0.0.1:8080").s(1).t("{\"type\":1,\"billNumber\":\"B-1\",\"created\":\"2024-01-02\","
                + "\"pickupDate\":\"2024-01-02\",\"price\":12.5,\"hash\":\"h\",\"currency\":\"EUR\"}").buf());
        assertEquals("127.0.0.1:8080", le.label);
        BillDetails bill = (BillDetails) le.entries.get(0);
        assertEquals("B-1", bill.billNumber);
        assertEquals(12.5, bill.price, 0);
        assertEquals("127.0.0.1:8080", bill.token);

        BookingUpdate bu = new BookingUpdate();
        bu.decode(new Out().l(T1.getTime()).l(9).s(4).booking(5).quote(12, "z").buf());
        assertEquals(T1, bu.updatedAt);
        assertEquals(9, bu.version);
        assertEquals(4, bu.region.code);
        assertEquals(5, bu.itinerary.id);
        assertEquals("z", bu.contact.phone);
    }

    @Test
    public void bookingWrittenIsReadBackTheSame() throws Exception {
        Booking read = Packet.readBooking(Packet.writeBooking(booking()));
        assertEquals(booking(), read);
        assertEquals(42, read.regionId);
    }

    @Test
    public void scaledNumbersAndDatesFollowTheWireRules() throws Exception {
        assertEquals(1234567, Packet.readInt(Packet.writeScaledDouble(1.234567)));
        assertEquals(1999999, Packet.readInt(Packet.writeScaledDouble(1.9999999)));
        assertEquals(Integer.MAX_VALUE, Packet.readInt(Packet.writeScaledDouble(3000)));
        assertEquals(Integer.MIN_VALUE, Packet.readInt(Packet.writeScaledDouble(-3000)));
        assertEquals(-0.5, Packet.readScaledDouble(Packet.writeInt(-500000)), 0);
        assertEquals(T1, Packet.readDate(Packet.writeLong(T1.getTime())));
        assertEquals(8, Packet.writeDate(T1).size());
        assertEquals(65535, Packet.readShort(Packet.writeShort(-1)));
        assertEquals(-2, Packet.readInt(new PacketBuffer(new byte[] {-1, -1, -1, -2})));
        assertTrue(Packet.readBoolean(new PacketBuffer(new byte[] {2})));
        assertFalse(Packet.readBoolean(Packet.writeBoolean(false)));
    }

    @Test
    public void textWithAnEmojiOrANulReadsBackTheSame() throws Exception {
        assertEquals("Gate 2 \uD83D\uDE95 a\u0000b", Packet.readString(Packet.writeString("Gate 2 \uD83D\uDE95 a\u0000b")));
    }

    @Test
    public void truncatedReplyThrowsDecodeException() throws Exception {
        PacketBuffer full = new Out().s(1).l(555).t("tok").buf();
        byte[] bytes = full.toByteArray();
        for (int cut = 0; cut < bytes.length; cut++) {
            byte[] part = new byte[cut];
            System.arraycopy(bytes, 0, part, 0, cut);
            try {
                new AuthResult().decode(new PacketBuffer(part));
                fail("decoded " + cut + " of " + bytes.length + " bytes");
            } catch (DecodeException expected) {
            }
        }
        try {
            new AckMessage().decode(new PacketBuffer(bytes));
            fail("a request decoded");
        } catch (DecodeException expected) {
        }
    }
}
