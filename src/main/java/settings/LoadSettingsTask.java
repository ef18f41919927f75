/*
 * Fetches the server list off the UI thread and delivers it on the UI thread. doInBackground
 * requests the "/settings" path of the app's API address, parses the body as a JSON array and
 * builds one AppConfig per entry. onPostExecute then hands the list to the Callback. Every failure
 * path ends in an empty list, never null, so the callback needs no null check.
 */
package settings;

import android.os.AsyncTask;
import android.util.Log;

import com.quanenor.tma.application.App;

import flow.OrderFlowConfig;

import java.util.ArrayList;

import network.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the order server entries (AppConfig) from the HTTP server. The callback gets an empty
 * list when they cannot be loaded.
 */
public class LoadSettingsTask extends AsyncTask<Void, Void, ArrayList> {
	public interface Callback {
		void onLoaded(ArrayList list);
	}

	private final Callback callback;

	public LoadSettingsTask(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected ArrayList doInBackground(Void... params) {
		ArrayList<AppConfig> list = new ArrayList<AppConfig>();
		String body = new HttpClient().makeRequest(App.getInstance().getApiAddress() + "/settings");
		try {
			// A null body from makeRequest is parsed as "[]", so a failed request gives an empty
			// list instead of a JSONException.
			JSONArray entries = new JSONArray(body == null ? "[]" : body);
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = entries.getJSONObject(i);
				// name, host and port are required: if one is missing, getString or getInt throws
				// and the whole list is dropped.
				AppConfig config = new AppConfig(entry.getString("name"), new OrderFlowConfig(entry.getString("host"), entry.getInt("port")));
				// appName is optional and stays null when the entry lacks it.
				config.appName = entry.optString("appName", null);
				list.add(config);
			}
		} catch (JSONException e) {
			Log.e("LoadSettingsTask", "bad settings: " + e);
			// Entries parsed before the bad one are discarded too, so a partly broken answer
			// yields an empty list, not a partial one.
			list.clear();
		}
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList list) {
		// onPostExecute runs on the UI thread, so the callback may touch views.
		callback.onLoaded(list);
	}
}
