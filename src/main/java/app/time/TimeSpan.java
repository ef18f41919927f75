/*
 * Measures the gap from one instant to a later one in milliseconds and converts it to whole days
 * on request.
 */
package app.time;

/**
 * The time between two instants, in milliseconds; normalize() counts it in whole days.
 */
public class TimeSpan {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final long millis;
    private long days;

    public TimeSpan(long fromMillis, long toMillis) {
        // Negative when toMillis comes before fromMillis.
        millis = toMillis - fromMillis;
    }

    /**
     * Two midnights across a daylight-saving change are 23 or 25 hours apart, so days are rounded.
     */
    public TimeSpan normalize() {
        // Rounds to the nearest day: 23 hours is about 0.96 days and 25 hours about 1.04, and both
        // give 1, while 36 hours (1.5) gives 2. A negative gap of 23 hours gives -1.
        days = Math.round((double) millis / DAY);
        return this;
    }

    /**
     * Stays 0 until normalize() has been called.
     */
    public long getDays() {
        return days;
    }
}
