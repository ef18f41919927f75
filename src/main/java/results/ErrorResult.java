/*
 * Holds the code and message that every server answer type extends. Success is code -1 only, so an
 * answer whose code was never set stays at 0 and counts as a failure. getMessage always returns
 * text the UI can show.
 */
package results;

import android.content.Context;

import com.quanenor.tma.R;

/**
 * The server's answer to an ApiClient call: code -1 on success, otherwise an error code with the
 * server's message.
 */
public class ErrorResult {
	public int code;
	public String message;

	public boolean isSuccess() {
		return code == -1;
	}

	/**
	 * The server's message, or a general one when the server gave none.
	 */
	public String getMessage(Context context) {
		// A null or empty message falls back to the server_error string; for example, a message of
		// "" shows that general text.
		return message != null && !message.isEmpty() ? message : context.getString(R.string.server_error);
	}
}
