/*
 * Stand-in for Firebase's FirebaseMessagingService: a plain Android service. A push arrives as a
 * start intent whose string extras are the message's data; handleIntent() turns them into a
 * RemoteMessage and hands it to onMessageReceived().
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    /**
     * Called for each push message received.
     *
     * @param remoteMessage the message
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Builds a RemoteMessage from the intent's extras and passes it to onMessageReceived().
     *
     * @param intent the push intent
     */
    public void handleIntent(Intent intent) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    data.put(key, value.toString());
                }
            }
        }
        onMessageReceived(new RemoteMessage(data));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleIntent(intent);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
