/*
 * Starts a ServerCall with the given tag and message, and swallows any exception thrown while
 * starting it.
 */
package app.core;

import app.tasks.ServerCall;

public abstract class BackgroundTasks {

    public static void runInBackground(String tag, String message) {
        try {
            new ServerCall(tag, message).execute();
        } catch (Exception ex) { }
    }
}
