/*
 * The shadows have empty bodies, so the framework's tab classes run, except for two answered
 * methods. getParent reads the activity's own mParent field, and the SDK sandbox check always
 * returns false, which lets LocalActivityManager start each tab's activity inside the test.
 */
package com.cx;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own shadows fake TabActivity, ActivityGroup, TabHost and TabSpec (a detached TabHost, tabs
 * kept in a list, no tab activity started). These empty shadows replace them (robolectric.properties
 * of com.cx and com.dormedor), so the framework's real tab code runs, as on a device.
 */
public final class RealTabs {

    /**
     * Never instantiated: the class only groups the nested shadows.
     */
    private RealTabs() {}

    /** ShadowActivity answers getParent() from a field only tests set: a tab's activity gets the
     *  parent its host's LocalActivityManager handed it, as on a device */
    @Implements(Activity.class)
    public static class RealParent extends ShadowActivity {
        @RealObject
        private Activity real;

        @Implementation
        protected Activity getParent() {
            // Reading mParent by reflection gives the hosting TabActivity or ActivityGroup for a
            // tab's activity, instead of the field ShadowActivity reads.
            return ReflectionHelpers.getField(real, "mParent");
        }
    }

    /**
     * Extending RealParent keeps the reflective getParent for tab hosts and activity groups, which
     * can themselves sit inside a tab.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealParent {}

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends RealParent {}

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /** ActivityThread.startActivityNow (how LocalActivityManager starts a tab) asks whether the
     *  intent is for the SDK sandbox, a service Robolectric's package manager lacks: it is not */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
