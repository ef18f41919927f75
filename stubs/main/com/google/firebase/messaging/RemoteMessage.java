// Stand-in for Firebase Cloud Messaging's RemoteMessage: a data message read from the delivering intent's extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    /** The data payload: every string extra but the sender and the message id. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        // Firebase also drops collapse_key, message_type and google.- or gcm.-prefixed keys, which
        // are kept here.
        for (String key : extras.keySet())
            if (!key.equals("from") && !key.equals("message_id") && extras.get(key) instanceof String)
                data.put(key, extras.getString(key));
        return data;
    }

    /** The sender. */
    public String getFrom() {
        return extras.getString("from");
    }

    public String getMessageId() {
        return extras.getString("message_id");
    }
}
