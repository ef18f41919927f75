/*
 * Passes id, name and importance straight to the NotificationChannel constructor, which needs API
 * 26 or later.
 */
package compat;

import android.app.NotificationChannel;

/**
 * Builds notification channels (Android O and later).
 */
public class NotificationChannelFactory {

    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
