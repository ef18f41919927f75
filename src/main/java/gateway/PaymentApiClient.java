/*
 * Builds a JSON body from the stored user and password plus the code and posts it with HttpClient.
 * Only confirmation.reference is copied from the answer into a new PaymentResponse, and every
 * other field of the answer is dropped.
 */
package gateway;

import android.util.Log;

import network.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import responses.PaymentResponse;

/**
 * Client of the payment gateway, which charges a card that is not registered. The call is
 * blocking, so it runs off the UI thread: it posts the card's three-digit code, with the app's
 * gateway user and password, and returns the gateway's answer, whose confirmation reference goes
 * with the payment order; null when the gateway cannot be reached.
 */
public class PaymentApiClient {
	private final String url;
	private final String user;
	private final String password;

	public PaymentApiClient(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public PaymentResponse submit(String code) {
		JSONObject json;
		try {
			json = new HttpClient().post(url, new JSONObject().put("user", user).put("password", password).put("code", code));
		} catch (JSONException e) {
			Log.e("PaymentApiClient", "submit failed: " + e);
			return null;
		}
		if (json == null)
			return null;
		PaymentResponse response = new PaymentResponse();
		// Without a confirmation object, response.confirmation is left unset here. optString gives
		// "" when reference is missing.
		JSONObject confirmation = json.optJSONObject("confirmation");
		if (confirmation != null) {
			response.confirmation = new PaymentResponse.Confirmation();
			response.confirmation.reference = confirmation.optString("reference");
		}
		return response;
	}
}
