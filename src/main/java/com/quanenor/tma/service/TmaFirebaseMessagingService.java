/*
 * Receives Firebase Cloud Messaging callbacks: the data payload of each incoming message is logged
 * and passed to GcmNotifier, and each new registration token is stored on App as the pending
 * token.
 */
package com.quanenor.tma.service;

import android.util.Log;

import app.notification.GcmNotifier;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quanenor.tma.application.App;

import java.util.Map;

public class TmaFirebaseMessagingService extends FirebaseMessagingService {

    protected final GcmNotifier messageProcessor = new GcmNotifier();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("TmaFirebaseMessagingService", "onMessageReceived: " + remoteMessage.getFrom());
        Log.d("TmaFirebaseMessagingService", "onMessageReceived: " + remoteMessage.getMessageId());
        final Map<String, String> map = remoteMessage.getData();
        // Values are joined with no separator, so this log line only gives a rough view of the
        // payload.
        Log.d("TmaFirebaseMessagingService", "onMessageReceived: " + String.join("", map.values()));
        messageProcessor.handleMessage(map);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i("TmaFirebaseMessagingService", "onNewToken");
        // The token is only recorded here; nothing in this service sends it on.
        App.getInstance().setPendingFcmToken(token);
    }

}
