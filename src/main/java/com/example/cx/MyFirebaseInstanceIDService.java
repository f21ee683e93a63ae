/*
 * Handles Firebase registration token refreshes: the new token is fetched, written to logcat and
 * passed to the application object's trackGoogleRegistrationToken.
 */
package com.example.cx;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private AppMain appMain;

    @Override
    public void onTokenRefresh() {

        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Displaying token on logcat
        Log.d(Util.LOG_TAG, "Firebase Refreshed token: " + refreshedToken);

        appMain = (AppMain) getApplication();
        appMain.trackGoogleRegistrationToken(refreshedToken);
    }
}
