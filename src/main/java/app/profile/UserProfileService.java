/*
 * Sends profile changes to the server through ApiClient without blocking the caller. Each method
 * queues a Runnable with AsyncTask.execute, which runs on AsyncTask's default serial executor, so
 * updates and deletes reach the server in the order they were made. The server's answer is
 * dropped, so the caller never learns whether a call failed.
 */
package app.profile;

import android.os.AsyncTask;

import api.ApiClient;

import com.quanenor.tma.application.App;

/**
 * Keeps the user's profile in the HTTP server's profile store under the sign-in user id. The calls
 * return at once; the server is reached in the background.
 */
public class UserProfileService {

	public void updateProfile(final String uid, final String email, final String firstName, final String lastName, final String phone) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				client().updateProfile(uid, email, firstName, lastName, phone);
			}
		});
	}

	public void deleteProfile(final String uid) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				client().deleteProfile(uid);
			}
		});
	}

	/**
	 * A fresh client is built on the background thread, so it uses the account and address App
	 * holds when the task runs, not when it was queued.
	 */
	private static ApiClient client() {
		return new ApiClient(App.getInstance().getAccount(), App.getInstance().getApiAddress());
	}
}
