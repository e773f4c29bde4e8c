/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId): push delivery is
 * a server that commands devices, so this only gives the install a push token, a random id made
 * once per process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String mToken = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * @return the push token of this install
     */
    public String getToken() {
        return mToken;
    }
}
