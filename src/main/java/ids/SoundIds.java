/*
 * Gives the notification sound's raw resource id the name the code uses.
 */
package ids;

import com.quanenor.tma.R;

/** Sound (raw) ids (aapt's R under the name the code uses). */
public final class SoundIds {
    public static final int notificationSound = R.raw.notification_sound;
}
