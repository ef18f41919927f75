/*
 * Reports whether a mobile or Wi-Fi connection is connected or connecting. The variant for an
 * Activity shows an error dialog and returns false when there is none.
 */
package app.core;

import api.DialogUtils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class NetworkUtils {
    public static boolean checkNetworkOrWarn(Activity act) {
        if (!isNetworkAvailable(act)) {
            // The dialog gets a null second argument and a listener that does nothing, so tapping
            // only dismisses it; the caller still receives false.
            DialogUtils.showError(act, null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            return false;
        }
        return true;
    }


    /**
     * @return true if networks is available (Wifi or 3G), false otherwise
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;

        NetworkInfo info = null;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            // Mobile is checked before Wi-Fi; any other network type leaves the result false.
            info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null) {
                if (info.isConnectedOrConnecting()) return true;
            }

            info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null) {
                if (info.isConnectedOrConnecting()) return true;
            }
        }

        return false;
    }
}
