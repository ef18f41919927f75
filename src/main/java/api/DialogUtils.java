/*
 * Shows the result of a failed server call in a modal alert with a single OK button.
 */
package api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.quanenor.tma.R;

import results.ErrorResult;

public class DialogUtils {
	/**
	 * Shows the server's error message, or the connection error when there was no answer. The
	 * listener runs when the dialog is closed with OK.
	 */
	public static void showError(Activity activity, ErrorResult result, DialogInterface.OnClickListener listener) {
		// The dialog cannot be cancelled, so OK is the only way to close it, and the listener,
		// when one is given, runs on every close.
		new AlertDialog.Builder(activity)
				.setMessage(result != null ? result.getMessage(activity) : activity.getString(R.string.connection_error))
				.setPositiveButton(android.R.string.ok, listener)
				.setCancelable(false)
				.show();
	}
}
