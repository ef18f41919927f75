/*
 * Checks that DateHelper.startOfMonth gives day 1 at 00:00:00.000, read through a Calendar in the
 * default time zone.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class DateHelperTest {

    @Test
    public void startOfMonthIsMidnightOfTheFirst() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(DateHelper.startOfMonth());
        assertEquals(1, cal.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, cal.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, cal.get(Calendar.MINUTE));
        assertEquals(0, cal.get(Calendar.SECOND));
        assertEquals(0, cal.get(Calendar.MILLISECOND));
    }
}
