/*
 * Holds a login answer and writes it to the app's private preferences. save is asynchronous
 * because apply returns before the write reaches disk. It uses the preferences file "LoginResult"
 * with keys named after the fields, so whoever reads them back must use the same names.
 */
package responses;

import android.content.Context;

import com.quanenor.tma.application.App;

import results.ErrorResult;

/**
 * The server's answer to a login: the session id, the user's profile id and the push sender id.
 */
public class LoginResult extends ErrorResult {
	public String loginId;
	public String profileId;
	public String pushSenderId;

	/**
	 * Keeps the answer in the app's preferences.
	 */
	public void save() {
		App.getInstance().getSharedPreferences("LoginResult", Context.MODE_PRIVATE).edit()
				.putString("loginId", loginId)
				.putString("profileId", profileId)
				.putString("pushSenderId", pushSenderId)
				.apply();
	}
}
