package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID's token holder (the Firebase library is not served here): one
 * push token per process, made when FirebaseInstanceIdService starts; null before that.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Firebase's getToken starts making a missing token; this never does.
     */
    public synchronized String getToken() {
        return token;
    }

    synchronized void refreshToken() {
        token = UUID.randomUUID().toString();
    }
}
