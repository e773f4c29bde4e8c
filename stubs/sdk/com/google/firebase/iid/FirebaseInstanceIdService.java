/*
 * Stand-in for Firebase's FirebaseInstanceIdService: a plain Android service; subclasses override
 * onTokenRefresh(), which whoever renews the token calls.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /**
     * Called when the install's push token changes.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
