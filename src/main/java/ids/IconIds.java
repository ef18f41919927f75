/*
 * Re-exports the notification icon's drawable id from R.
 */
package ids;

import com.quanenor.tma.R;

/** Icon ids (aapt's R under the name the code uses). */
public final class IconIds {
    public static final int notificationIcon = R.drawable.notification_icon;
}
