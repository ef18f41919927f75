/*
 * Fetches the API address with "/config" appended, using HttpClient on a background thread. It
 * parses the body as a JSON object and copies its "name" and "appName" strings into a new
 * AppConfig. onPostExecute hands the result, or null, to the callback on the UI thread.
 */
package config;

import android.os.AsyncTask;
import android.util.Log;

import com.quanenor.tma.application.App;

import model.AppConfig;

import network.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the app configuration from the HTTP server. The callback gets null when it cannot be
 * loaded.
 */
public class LoadConfigTask extends AsyncTask<Void, Void, AppConfig> {
	public interface ConfigCallback {
		void onConfigLoaded(AppConfig config);
	}

	private final ConfigCallback callback;

	public LoadConfigTask(ConfigCallback callback) {
		this.callback = callback;
	}

	@Override
	protected AppConfig doInBackground(Void... params) {
		String body = new HttpClient().makeRequest(App.getInstance().getApiAddress() + "/config");
		// A null body means the request failed, so no parsing is tried.
		if (body == null)
			return null;
		try {
			JSONObject json = new JSONObject(body);
			AppConfig config = new AppConfig();
			// getString throws when a key is missing, so both keys are required. Any parse failure
			// is logged and yields null.
			config.name = json.getString("name");
			config.appName = json.getString("appName");
			return config;
		} catch (JSONException e) {
			Log.e("LoadConfigTask", "bad config: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(AppConfig config) {
		// The callback must not be null, and it is called even when config is null.
		callback.onConfigLoaded(config);
	}
}
