package app.core;

import app.tasks.ServerCall;

public abstract class BackgroundTasks {

    public static void runInBackground(String url, String body) {
        try {
            new ServerCall(url, body).execute();
        } catch (Exception ex) { }
    }
}
