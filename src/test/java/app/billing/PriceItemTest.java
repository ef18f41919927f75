/*
 * Robolectric tests of PriceItem's rate, amount and detail texts and of Parcel round trips for
 * PriceItem and BillDetails. They also check that Booking's address getters map its from and to
 * fields into Address objects and how completeness and validity follow from which fields are set.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import java.util.Date;
import org.robolectric.RuntimeEnvironment;
import model.Address;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceItemTest {

    /**
     * The application context provides the strings and formats that the text methods need.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void discountTextsShowTheirNumbers() {
        PriceItem d = new PriceItem();
        d.rate = 10;
        d.unit = 1;
        // unit 1 formats the rate as a percentage and unit 0 as money; a non-zero amount appends
        // "plus fee" with that amount.
        assertEquals("10.00%", d.formatRate());
        assertEquals("10.00%", d.formatAmount(ctx));
        d.amount = 2.5;
        assertEquals("10.00% plus fee 2.50€", d.formatAmount(ctx));
        d.unit = 0;
        assertEquals("10.00€", d.formatRate());
        // With capacity left at 0 the details read "Unlimited"; with capacity 5 and used 2 they
        // read "2/5".
        assertEquals("Unlimited", d.getDetailsText(ctx));
        d.used = 2;
        d.capacity = 5;
        assertEquals("2/5", d.getDetailsText(ctx));
    }

    private static Parcel parcelled(Parcelable item) {
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinding to position 0 makes createFromParcel read from the start; otherwise it would
        // read past the written data.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void aDiscountKeepsItsFieldsThroughAParcel() {
        PriceItem d = new PriceItem();
        d.rate = 10;
        d.unit = 1;
        d.amount = 2.5;
        d.used = 2;
        d.capacity = 5;
        d.kind = 7;
        d.note = "note";
        // A fixed Date gives an exact value to compare after the round trip.
        d.validUntil = new Date(1700000000000L);
        d.active = true;
        PriceItem read = PriceItem.CREATOR.createFromParcel(parcelled(d));
        assertEquals("10.00% plus fee 2.50€", read.formatAmount(ctx));
        assertEquals("2/5", read.getDetailsText(ctx));
        assertEquals(7, read.kind);
        assertEquals("note", read.note);
        assertEquals(d.validUntil, read.validUntil);
        assertTrue(read.active);
    }

    @Test
    public void aBillKeepsItsDatesThroughAParcel() {
        BillDetails bill = new BillDetails("{\"type\":1,\"billNumber\":\"B-1\",\"created\":\"2020-01-02\","
                + "\"pickupDate\":\"2020-01-03\",\"price\":9.5,\"hash\":\"h\",\"currency\":\"EUR\"}", "t");
        BillDetails read = BillDetails.CREATOR.createFromParcel(parcelled(bill));
        // Only the parsed dates are compared, to show that they survive the parcel as written.
        assertEquals(bill.created, read.created);
        assertEquals(bill.pickupDate, read.pickupDate);
    }

    @Test
    public void bookingAddressesComeBackInTheirOwnFields() {
        Booking b = new Booking();
        b.fromCity = "Riga";
        b.fromStreet = "Main St";
        b.fromHouseNumber = "5";
        b.fromLatitude = 56.9;
        b.fromLongitude = 24.1;
        Address from = b.getFromAddress();
        // The address text is "street number, city", built from the from fields.
        assertEquals("Main St 5, Riga", from.toString());
        assertTrue(from.isComplete());
        // An empty street makes the address incomplete but still valid. The unset to fields make
        // an address that is neither valid nor has coordinates.
        b.fromStreet = "";
        assertFalse(b.getFromAddress().isComplete());
        assertTrue(b.getFromAddress().isValid());
        assertFalse(b.getToAddress().isValid());
        assertFalse(b.getToAddress().hasCoordinates());
    }
}
