/*
 * Checks NetworkUtils.checkNetworkOrWarn under Robolectric by changing the shadow
 * ConnectivityManager's NetworkInfo for each network type between calls. With Wi-Fi up and mobile
 * down, the check passes and shows nothing. Once Wi-Fi drops too, it returns false and shows an
 * alert carrying the connection_error string.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quanenor.tma.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void warnsOnlyWithoutMobileAndWifi() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile is down but Wi-Fi is up, so one connected type is enough for the check to pass,
        // and no dialog may have been shown yet.
        setConnected(connectivity, ConnectivityManager.TYPE_MOBILE, false);
        setConnected(connectivity, ConnectivityManager.TYPE_WIFI, true);
        assertTrue(NetworkUtils.checkNetworkOrWarn(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The same activity and connectivity manager are reused, so this is the only change
        // between the two calls; the latest alert dialog must now exist and carry the error text.
        setConnected(connectivity, ConnectivityManager.TYPE_WIFI, false);
        assertFalse(NetworkUtils.checkNetworkOrWarn(activity));
        assertEquals(activity.getString(R.string.connection_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Builds a NetworkInfo whose detailed state and state agree (both CONNECTED or both
     * DISCONNECTED), with subtype 0 and isAvailable true, and installs it for that type on the
     * shadow; a later call for the same type replaces the earlier info.
     */
    private static void setConnected(ConnectivityManager connectivity, int type, boolean connected) {
        shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }
}
