/*
 * Application object that owns a shared Volley request queue and app-wide state: a background
 * timer flag, the main and CDN domains once found, and identifiers kept in one SharedPreferences
 * file. The install UUID is created on first request and reused. trackInstall and
 * trackGoogleRegistrationToken post it as JSON to the main domain, together with partner, source
 * and language or with a push token. Each records in preferences whether its post succeeded, so a
 * later trackInstall call can retry. Until setIsMainDomainFound(true) is called, the domain
 * getters return null and neither tracking call sends anything.
 */
package com.example.cx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMain extends MultiDexApplication implements Mirrors.MainApplication {
    /**
     * Set true from the Timer's own thread when the away period elapses; only
     * stopActivityTransitionTimer clears it.
     */
    public boolean wasInBackGroundForToLongAndNeedsRefresh;
    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;
    /**
     * Gates getMainDomain: while false, the stored mainDomain is ignored and null is returned,
     * which also stops install and token tracking.
     */
    private Boolean isMainDomainFound = false;
    private String mainDomain = "";
    /**
     * Gates getCDNDomain the same way isMainDomainFound gates the main domain.
     */
    private Boolean isCDNDomainFound = false;
    private String cdnDomain = "";
    public RequestQueue requestQueue;

    @Override
    public void onCreate() {
        // Created once per process and handed out through getRequestQueue; both tracking methods
        // add to it, so it must exist before they run.
        requestQueue = Volley.newRequestQueue(this);
        super.onCreate();
    }

    /**
     * Starts the activity transition for the app(used for app refreshing on every 5 minute user away)
     */
    public void startActivityTransitionTimer() {
        // A new Timer on each call; the task runs once, after
        // Util.MAX_ACTIVITY_TRANSITION_TIME_MS, unless stopActivityTransitionTimer cancels it
        // first.
        this.mActivityTransitionTimer = new Timer();
        this.mActivityTransitionTimerTask = new TimerTask() {
            public void run() {
                AppMain.this.wasInBackGroundForToLongAndNeedsRefresh = true;
            }
        };

        this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
                Util.MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    /**
     * stop the activity transition for the app
     */
    public void stopActivityTransitionTimer() {
        // Both are null if start was never called, hence the checks; the flag is reset either way,
        // so a timer that already fired has its result discarded.
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }

        this.wasInBackGroundForToLongAndNeedsRefresh = false;
    }

    /**
     * get a random generated UUID for the install, saves one if it's missing
     */

    public String getInstallUUID() {
        SharedPreferences sharedPreferences = getSharedPreferences(Util.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String uuid = sharedPreferences.getString(Util.INSTALL_UUID, "");
        // Empty means nothing stored yet. The new value is written with apply() and returned at
        // once, and later calls read it back. ForegroundPushNotificationService reads INSTALL_UUID
        // directly, so its socket is only opened once this has run.
        if (uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor sp = sharedPreferences.edit();
            sp.putString(Util.INSTALL_UUID, uuid);
            sp.apply();
        }
        return uuid;
    }

    /**
     * Adds a shortcut on the users startup screen, needs com.android.launcher.permission.INSTALL_SHORTCUT in AndroidManifest.xml
     */

    public void addShortcut() {
        SharedPreferences sharedPreferences = getSharedPreferences(Util.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The flag is written before the broadcast, so the shortcut request is sent at most once
        // per stored preferences, whether or not the launcher acts on it.
        if (sharedPreferences.getBoolean(Util.IS_ICON_CREATED, false)) {
            return;
        }

        SharedPreferences.Editor sp = sharedPreferences.edit();
        sp.putBoolean(Util.IS_ICON_CREATED, true);
        sp.apply();
        //Adding shortcut for MainActivity
        //on Home screen
        Intent shortcutIntent = new Intent(getApplicationContext(), MainActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher));

        // Launchers that accept install-shortcut requests read this action; the intent carries the
        // target intent, the app_name label and the launcher icon.
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        addIntent.putExtra("duplicate", false);  //may it's already there so don't duplicate
        getApplicationContext().sendBroadcast(addIntent);
    }

    /**
     * Posts the install UUID with a push token to /track_google_registration_token/.
     * SHOULD_RESEND_GOOGLE_REG_TOKEN is set true when there is no domain, when the server answers
     * success false, or on a network error. It is set false only when success is true. A reply
     * without a boolean success leaves the flag unchanged. trackInstall reads this flag to retry.
     */
    public void trackGoogleRegistrationToken(String token) {
        final SharedPreferences settings = getSharedPreferences(Util.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String uuid = getInstallUUID();

        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("install_uuid", uuid);
        jsonParams.put("google_registration_token", token);

        Util.log("token received");

        // With no main domain found yet there is no address: trackInstall() resends the token later.
        if (getInstallTrackerDomain() == null) {
            settings.edit().putBoolean(Util.SHOULD_RESEND_GOOGLE_REG_TOKEN, true).apply();
            return;
        }
        String url = getInstallTrackerDomain() + "/track_google_registration_token/";
        JsonRequestWithUa jsonObjReq = new JsonRequestWithUa(url,
                new JSONObject(jsonParams), getUserAgent(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Boolean success;
                        try {
                            success = response.getBoolean("success");
                        } catch (JSONException e) {
                            Util.log("Err parsing json");
                            return;
                        }
                        if (success) {
                            Util.log("token sent");
                            settings.edit().putBoolean(
                                    Util.SHOULD_RESEND_GOOGLE_REG_TOKEN, false).apply();
                        } else {
                            settings.edit().putBoolean(
                                    Util.SHOULD_RESEND_GOOGLE_REG_TOKEN, true).apply();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Util.log("That didn't work!");
                //need to resend
                settings.edit().putBoolean(
                        Util.SHOULD_RESEND_GOOGLE_REG_TOKEN, true).apply();
            }
        }
        );
        requestQueue.add(jsonObjReq);
    }


    /**
     * First retries a failed token upload if a push token is available. Then, unless
     * IS_INSTALL_TRACKED is already true, posts the install UUID, partner, source and device
     * language to /track_install/. Only a reply with success true marks the install tracked, so
     * errors or success false cause the next call to send again.
     */
    public void trackInstall() {

        final SharedPreferences settings = getSharedPreferences(Util.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // May be null before a token has been issued; the retry is then skipped and the resend
        // flag stays set.
        String tokenToSend = FirebaseInstanceId.getInstance().getToken();

        if (settings.getBoolean(Util.SHOULD_RESEND_GOOGLE_REG_TOKEN, false) &&   tokenToSend != null) {
            Log.d(Util.LOG_TAG, "attempt to save reg_token has failed in the past, we should resend it");
            trackGoogleRegistrationToken(tokenToSend);
        }

        //if we already tracked it we can stop here
        if (settings.getBoolean(Util.IS_INSTALL_TRACKED, false)) {
            return;
        }


        String uuid = getInstallUUID();
        Util.log("tracking install: " + uuid);

        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("install_uuid", uuid);
        jsonParams.put("partner", getPartnerIdent());
        jsonParams.put("source", getSourceIdent());
        jsonParams.put("lang", Locale.getDefault().getLanguage());


        String tracker_domain = getInstallTrackerDomain();

        // With no domain yet, nothing is sent and IS_INSTALL_TRACKED stays false, so a later call
        // tries again.
        if (tracker_domain == null || tracker_domain.isEmpty()) return;

        String url = tracker_domain + "/track_install/";
        JsonRequestWithUa jsonObjReq = new JsonRequestWithUa(url,
                new JSONObject(jsonParams), getUserAgent(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Boolean success;
                        try {
                            success = response.getBoolean("success");
                        } catch (JSONException e) {
                            Util.log("Err parsing json");
                            return;
                        }
                        if (success) {
                            settings.edit().putBoolean(
                                    Util.IS_INSTALL_TRACKED, true).apply();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Util.log("That didn't work!");
            }
        }
        );
        requestQueue.add(jsonObjReq);
    }

    /**
     * Merges a value from resources with the one stored under key; Util.UNSET_PREFERENCES_VAL
     * marks "not set" in both. A set val always wins and is saved, but only if nothing was stored
     * before, so an earlier saved value is never overwritten. An unset val falls back to the
     * stored value, then to defaultVal. Example: the resource gives "p1" and the store is empty,
     * so "p1" is saved and returned; a later call with the unset marker returns "p1" from the
     * store.
     */
    public String getSetSettingsVal(String key, String val, String defaultVal) {
        SharedPreferences sharedPreferences = getSharedPreferences(Util.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String storedVal = sharedPreferences.getString(key, Util.UNSET_PREFERENCES_VAL);

        if (!val.equals(Util.UNSET_PREFERENCES_VAL)) {
            if (storedVal.equals(Util.UNSET_PREFERENCES_VAL)) {
                SharedPreferences.Editor sp = sharedPreferences.edit();
                sp.putString(key, val);
                Util.log("Saving val to store");
                sp.apply();
            }
            return val;
        } else {
            if (!storedVal.equals(Util.UNSET_PREFERENCES_VAL)) {
                Util.log("Using val from store");
                return storedVal;
            } else {
                Util.log("Using default val");
                return defaultVal;
            }
        }
    }

    /**
     * Returns true only on the first call ever for this preferences file and flips IS_FIRST_LAUNCH
     * to false as a side effect. Every later call returns false, even a second call in the same
     * launch.
     */
    public Boolean isFirstLaunch() {
        SharedPreferences sharedPreferences = getSharedPreferences(Util.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        Boolean isFirstLaunch = sharedPreferences.getBoolean(Util.IS_FIRST_LAUNCH, true);
        if (isFirstLaunch) {
            sharedPreferences.edit().putBoolean(Util.IS_FIRST_LAUNCH, false).apply();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Both idents go through getSetSettingsVal: a value set in resources is stored the first time,
     * and the stored copy is used when the resource holds the unset marker.
     */
    public String getPartnerIdent() {
        return this.getSetSettingsVal(Util.PARTNER_IDENT_STORAGE_KEY, getResources().getString(R.string.partner_ident), Util.DEFAULT_PARTNER_IDENT);
    }

    public String getSourceIdent() {
        return this.getSetSettingsVal(Util.SOURCE_IDENT_STORAGE_KEY, getResources().getString(R.string.source_ident), Util.DEFAULT_SOURCE_IDENT);
    }


    @Override
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    @Override
    public Boolean isMainDomainFound() {
        return isMainDomainFound;
    }

    /**
     * Sets isMainDomainFound
     */
    public void setIsMainDomainFound(Boolean isMainDomainFound) {
        this.isMainDomainFound = isMainDomainFound;
    }

    /**
     * Sets mainDomain. Call isMainDomainFound
     */
    public void setMainDomain(String mainDomain) {
        this.mainDomain = mainDomain;
    }

    /**
     * Gets mainDomain. returns null if isMainDomainFound is false
     * Use isMainDomainFound before
     */
    public String getMainDomain() {
        return this.isMainDomainFound ? mainDomain : null;
    }

    /**
     * Gets isCDNDomainFound
     */
    public Boolean isCDNDomainFound() {
        return isCDNDomainFound;
    }


    /**
     * Sets isCDNDomainFound
     */
    public void setIsCDNDomainFound(Boolean isCDNDomainFound) {
        this.isCDNDomainFound = isCDNDomainFound;
    }

    /**
     * Sets cdnDomain. Call isCDNDomainFound
     */
    public void setCDNDomain(String cdnDomain) {
        this.cdnDomain = cdnDomain;
    }

    /**
     * Gets cdnDomain. returns null if isCDNDomainFound is false
     * Use isCDNDomainFound before
     */
    public String getCDNDomain() {
        return this.isCDNDomainFound ? cdnDomain : null;
    }

    /**
     * Gets the tracking domain. returns null if isMainDomainFound is false
     * Use isMainDomainFound before
     */
    public String getInstallTrackerDomain() {

        // Tracking uses the main domain, so it follows the same null-until-found rule.
        return this.getMainDomain();
    }

    /**
     * Returns a volley user agent based on the app string resource user_agent
     * %1$s = OS Version
     * %2$s = device model
     */
    @Override
    public String getUserAgent() {
        // Example: with a resource of "App/%1$s (%2$s)", Android release "9" and model "ABC-1",
        // this yields "App/9 (ABC-1)". Each JsonRequestWithUa is given this string.
        String userAgent = String.format(getResources().getString(R.string.user_agent), android.os.Build.VERSION.RELEASE, Build.MODEL);
        Util.log(userAgent);
        return userAgent;
    }

    /**
     *  Gets the last main domain saved in the store
     */
    public String getLastMainDomain() {
        SharedPreferences sharedPreferences = getSharedPreferences(Util.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        Util.log("last domain from store: " +  sharedPreferences.getString(Util.LAST_USER_MAIN_DOMAIN, ""));
        // Returns an empty string, not null, when nothing has been saved; saveMainDomain writes
        // the same key.
        return sharedPreferences.getString(Util.LAST_USER_MAIN_DOMAIN, "");
    }


     /**
     *  Saves the main domain to the store
     */
    public void saveMainDomain(String domain){
    SharedPreferences sharedPreferences = getSharedPreferences(Util.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor sp = sharedPreferences.edit();
    sp.putString(Util.LAST_USER_MAIN_DOMAIN, domain);
    // apply() persists asynchronously, but SharedPreferences updates its in-memory copy at once,
    // so getLastMainDomain right after sees the new value.
    sp.apply();

}
}
