/*
 * Makes blocking HTTP GET and JSON POST calls that return null instead of throwing. Both calls set
 * the same timeouts, treat only status codes in the 2xx range as success, and always disconnect.
 * Both read the body through read, which decodes it as UTF-8. Callers must not run these calls on
 * the main thread, because they wait for the network.
 */
package network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
	/**
	 * Applied separately to connecting and to each read, so a slow answer can take longer than 15
	 * s in total.
	 */
	private static final int TIMEOUT_MS = 15000;

	/**
	 * A blocking GET. Returns the body, or null when the request fails or the answer is not 2xx.
	 */
	public String makeRequest(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			try {
				// Integer division keeps only the first digit: 204 / 100 is 2, so it succeeds,
				// while 404 / 100 is 4, so it returns null without reading the body.
				return connection.getResponseCode() / 100 == 2 ? read(connection.getInputStream()) : null;
			} finally {
				// This runs on every path, including an exception thrown while reading.
				connection.disconnect();
			}
		} catch (IOException e) {
			Log.e("HttpClient", "makeRequest failed: " + e);
			return null;
		}
	}

	/**
	 * A blocking POST of a JSON object. Returns the JSON answer, or null when the request fails or
	 * the answer is not 2xx JSON.
	 */
	public JSONObject post(String url, JSONObject body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// Asking for output makes HttpURLConnection send a POST instead of a GET.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try {
				OutputStream out = connection.getOutputStream();
				// The body is encoded in UTF-8 to match the charset in the Content-Type header.
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				out.close();
				// A 2xx answer whose body is not a JSON object throws a JSONException, which the
				// catch turns into null.
				return connection.getResponseCode() / 100 == 2 ? new JSONObject(read(connection.getInputStream())) : null;
			} finally {
				connection.disconnect();
			}
		} catch (IOException | JSONException e) {
			Log.e("HttpClient", "post to " + url + " failed: " + e);
			return null;
		}
	}

	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// The loop stops when read returns -1 at the end of the stream. It would also stop at 0,
		// which a non-empty buffer does not get.
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		// The stream is closed here, so callers must not use it afterwards.
		in.close();
		return out.toString(StandardCharsets.UTF_8.name());
	}
}
