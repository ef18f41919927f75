package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import model.Address;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceItemTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void discountTextsShowTheirNumbers() {
        PriceItem d = new PriceItem();
        d.rate = 10;
        d.unit = 1;
        assertEquals("10.00%", d.formatRate());
        assertEquals("10.00%", d.formatAmount(ctx));
        d.amount = 2.5;
        assertEquals("10.00% plus fee 2.50€", d.formatAmount(ctx));
        d.unit = 0;
        assertEquals("10.00€", d.formatRate());
        assertEquals("Unlimited", d.getDetailsText(ctx));
        d.used = 2;
        d.capacity = 5;
        assertEquals("2/5", d.getDetailsText(ctx));
    }

    @Test
    public void bookingAddressesComeBackInTheirOwnFields() {
        Booking b = new Booking();
        b.serviceId = "Riga";
        b.origin = "Main St";
        b.destination = "5";
        b.weight = 56.9;
        b.volume = 24.1;
        Address from = b.toChargeSummary();
        assertEquals("Main St 5, Riga", from.toString());
        assertTrue(from.isComplete());
        b.origin = "";
        assertFalse(b.toChargeSummary().isComplete());
        assertTrue(b.toChargeSummary().isValid());
        assertFalse(b.toDepositSummary().isValid());
        assertFalse(b.toDepositSummary().hasCoordinates());
    }
}
