package gateway;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
	private static final int TIMEOUT_MS = 15000;

	private final String url;
	private final String user;
	private final String password;

	public PaymentApiClient(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public PaymentResponse submit(String code) {
		try {
			JSONObject body = new JSONObject().put("user", user).put("password", password).put("code", code);
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try {
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				out.close();
				if (connection.getResponseCode() / 100 != 2)
					return null;
				JSONObject json = new JSONObject(HttpClient.read(connection.getInputStream()));
				PaymentResponse response = new PaymentResponse();
				JSONObject confirmation = json.optJSONObject("confirmation");
				if (confirmation != null) {
					response.confirmation = new PaymentResponse.Confirmation();
					response.confirmation.reference = confirmation.optString("reference");
				}
				return response;
			} finally {
				connection.disconnect();
			}
		} catch (IOException | JSONException e) {
			Log.e("PaymentApiClient", "submit failed: " + e);
			return null;
		}
	}
}
