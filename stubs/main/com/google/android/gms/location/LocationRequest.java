// Stand-in for Play services' LocationRequest, under the short names the app calls.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long interval;
    long fastestInterval;
    int priority;

    /** Interval in milliseconds. */
    public LocationRequest m(long millis) {
        interval = millis;
        return this;
    }

    /** Fastest interval in milliseconds. */
    public LocationRequest k(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** Priority. */
    public LocationRequest o(int priority) {
        this.priority = priority;
        return this;
    }
}
