// Stand-in for Firebase Cloud Messaging's service: a MESSAGING_EVENT intent delivers its extras as a data message, a NEW_TOKEN intent a new push token, FirebaseMessaging's token from then on.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread, as do onNewToken and onMessageReceived; Firebase calls those on
        // a background thread.
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            FirebaseMessaging.getInstance().token = intent.getStringExtra("token");
            onNewToken(intent.getStringExtra("token"));
        } else if (intent.getExtras() != null)
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** A new push token for this install. */
    public void onNewToken(String token) {
    }
}
