package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's token service (the Firebase library is not served here): when the service
 * is started (the library's INSTANCE_ID_EVENT), it makes a new token and calls onTokenRefresh().
 */
public abstract class FirebaseInstanceIdService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any start refreshes here; Firebase's service acts only on its events.
        FirebaseInstanceId.getInstance().refreshToken();
        onTokenRefresh();
        return START_NOT_STICKY;
    }

    public abstract void onTokenRefresh();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
