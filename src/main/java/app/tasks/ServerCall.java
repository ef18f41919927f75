/*
 * Reports an error tag and message to the server on AsyncTask's background thread and ignores the
 * answer.
 */
package app.tasks;

import android.os.AsyncTask;

import api.ApiClient;

import com.quanenor.tma.application.App;

/**
 * Sends a report (where it happened and what) to the app's HTTP server, off the UI thread.
 */
public class ServerCall extends AsyncTask<Void, Void, Void> {
    private final String tag;
    private final String message;

    public ServerCall(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The client is made with a null token and no AuthRequest, so the report carries no
        // credentials, and the returned result is dropped.
        new ApiClient(App.getInstance().getApiAddress(), null).report(tag, message);
        return null;
    }
}
