/*
 * Fetches the user's cashless options as JSON and turns each entry into a CashlessOption,
 * answering null on any failure.
 */
package cashless;

import android.net.Uri;
import android.util.Log;

import com.quanenor.tma.application.App;

import network.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The cashless payment service of the app's HTTP server. Blocking, so it runs off the UI thread.
 */
public class CashlessService {

	/**
	 * The cashless options of the user the token stands for, or null when the service cannot be
	 * reached or refuses the token.
	 */
	public List<CashlessOption> getPaymentOptions(String token) {
		// The token is URI-encoded so characters such as & or = in it cannot break the query
		// string.
		String answer = new HttpClient().makeRequest(App.getInstance().getApiAddress() + "/cashless?token=" + Uri.encode(token));
		try {
			JSONObject json = answer == null ? null : new JSONObject(answer);
			// Only an answer whose code is -1 counts as success, so a missing code, which optInt
			// reads as 0, also gives null.
			if (json == null || json.optInt("code") != -1)
				return null;
			List<CashlessOption> options = new ArrayList<CashlessOption>();
			// A missing "options" array throws JSONException, which the catch turns into null.
			JSONArray items = json.getJSONArray("options");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				CashlessOption option = new CashlessOption();
				option.name = item.optString("name");
				option.channel = item.optString("channel");
				// Name and channel become empty strings when absent (optString's default), while
				// priority stays null.
				option.priority = item.has("priority") ? item.getInt("priority") : null;
				options.add(option);
			}
			return options;
		} catch (JSONException e) {
			Log.e("CashlessService", "getPaymentOptions: " + e);
			return null;
		}
	}
}
