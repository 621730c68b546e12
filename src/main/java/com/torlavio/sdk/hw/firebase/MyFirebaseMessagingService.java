/*
 * Receives Firebase Cloud Messaging callbacks and only logs them: the sender of each message, its
 * data payload when that is non-empty, and the notification title and body when the message
 * carries a notification. A refreshed registration token is logged and is not stored or sent
 * anywhere.
 */
package com.torlavio.sdk.hw.firebase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private final String LOG_TAG = "MARSDK-HW-Firebase";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(LOG_TAG,"onMessageReceived: "+ remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.d(LOG_TAG, "remoteMessage getData: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(LOG_TAG, "Message Notification title: " + remoteMessage.getNotification().getTitle());
            Log.d(LOG_TAG, "Message Notification Body: "  + remoteMessage.getNotification().getBody());
        }

    }

    @Override
    public void onNewToken(String token) {
        Log.d(LOG_TAG, "onNewToken: " + token);
    }
}
