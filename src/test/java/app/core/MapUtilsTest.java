/*
 * Robolectric tests of MapUtils: the order of route error checks, distance limits, amount
 * conversion and formatting, and DateHelper's day-relative date labels.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import app.billing.Booking;
import app.ids.StringIds;
import java.util.Calendar;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {

    /**
     * The route starts at a fixed point. A toLatitude of 0 also sets toLongitude to 0, leaving the
     * destination unset.
     */
    private static Booking route(double toLatitude) {
        Booking b = new Booking();
        b.fromLatitude = 56.95;
        b.fromLongitude = 24.1;
        b.toLatitude = toLatitude;
        b.toLongitude = toLatitude == 0 ? 0 : 24.1;
        return b;
    }

    @Test
    public void routeErrorsComeInOrder() {
        // A missing start is reported first. A missing end counts only when the second argument is
        // true, and 0 means no error.
        assertEquals(StringIds.startNotSet, MapUtils.checkRouteError(new Booking(), false));
        assertEquals(StringIds.endNotSet, MapUtils.checkRouteError(route(0), true));
        assertEquals(0, MapUtils.checkRouteError(route(0), false));
        // 0.0003 degrees of latitude is about 33 m (too short); 56.99 is about 4.4 km (accepted);
        // 60.5 is about 395 km (too long).
        assertEquals(StringIds.routeTooShort, MapUtils.checkRouteError(route(56.9503), true));
        assertEquals(0, MapUtils.checkRouteError(route(56.99), true));
        assertEquals(StringIds.routeTooLong, MapUtils.checkRouteError(route(60.5), true));
    }

    @Test
    public void pricesUseTheAppScalesWhenNoneIsGiven() {
        assertEquals("12.50", MapUtils.formatAmountDefault(12.5));
        // 10 × 1.60934 = 16.0934, expected as 16.09 with zero tolerance, so the result is rounded
        // to two decimals. A factor of 0 leaves the amount unchanged.
        assertEquals(16.09, MapUtils.convertAmount(10, 1.60934), 0);
        assertEquals(10, MapUtils.convertAmount(10, 0), 0);
        assertEquals("10.00", MapUtils.formatAmountPair(10, 0));
        assertEquals(Long.valueOf(5), MapUtils.toScaledPair(5).second);
    }

    @Test
    public void datesAreNamedByTheirDay() {
        Context ctx = RuntimeEnvironment.getApplication();
        Calendar cal = Calendar.getInstance();
        // A fixed 09:30 gives a known time part for every label.
        cal.set(Calendar.HOUR_OF_DAY, 9);
        cal.set(Calendar.MINUTE, 30);
        Date today = cal.getTime();
        assertEquals("Today, 09:30", DateHelper.formatSmartDateTime(ctx, today));
        cal.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("Yesterday, 09:30", DateHelper.formatSmartDateTime(ctx, cal.getTime()));
        cal.add(Calendar.DAY_OF_MONTH, 2);
        assertEquals("Tomorrow, 09:30", DateHelper.formatSmartDateTime(ctx, cal.getTime()));
        // From tomorrow, −5 days is four days ago, labelled by a lowercase weekday; another −30
        // gives 34 days ago, labelled by the full date.
        cal.add(Calendar.DAY_OF_MONTH, -5);
        assertEquals(DateHelper.formatDate(cal.getTime(), "EEEE, HH:mm").toLowerCase(),
                DateHelper.formatSmartDateTime(ctx, cal.getTime()));
        cal.add(Calendar.DAY_OF_MONTH, -30);
        assertEquals(DateHelper.formatDate(cal.getTime(), "dd.MM.yyyy, HH:mm"),
                DateHelper.formatSmartDateTime(ctx, cal.getTime()));
    }
}
