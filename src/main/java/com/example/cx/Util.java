/*
 * Shared constants: the preference file and key names, default partner and source idents, a
 * request tag, a timing limit and the log tag, plus a log method whose empty body makes every
 * Util.log call do nothing; only direct android.util.Log calls reach logcat.
 */
package com.example.cx;

class Util {
    // SharedPreferences names/keys constants
    static final String SHARED_PREFERENCES_NAME = "SHARED_PREFERENCES";
    static final String UNSET_PREFERENCES_VAL = "UNSET";
    static final String INSTALL_UUID = "INSTALL_UUID";

    static final String IS_FIRST_LAUNCH = "IS_FIRST_LAUNCH";
    /**
     * Renaming this key would leave values stored under the old name unread.
     */
    static final String IS_INSTALL_TRACKED = "IS_INSTALL_TRACKED_V1";

    static final String PARTNER_IDENT_STORAGE_KEY = "partner_ident";
    static final String SOURCE_IDENT_STORAGE_KEY = "source_ident";
    static final String SHOULD_RESEND_GOOGLE_REG_TOKEN = "SHOULD_RESEND_GOOGLE_REG_TOKEN";

    // default idents
    static final String DEFAULT_PARTNER_IDENT = "cgames";
    static final String DEFAULT_SOURCE_IDENT = "webview_android_dl";

    // constants
    static final String MIRRORS_REQUEST_TAG = "MIRRORS_REQUEST_TAG";
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 5 * 60 * 1000;



    // General use constants
    static final String LOG_TAG = "CGAMES_LOG";
    static final String LAST_USER_MAIN_DOMAIN = "last_user_main_domain";
    static final String IS_ICON_CREATED = "IS_ICON_CREATED";

    // logging is disabled
    static void log(final String text) {
    }
}
