package com.cx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cx.stub.CXServer;
import com.dormedor.aam.activity.LIFeedViewActivity;
import com.dormedor.aam.activity.LIMainActivity;
import com.dormedor.aam.services.manager.LIConfigManager;

import launch.Launcher;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the CX start command and of the CX tests: the CX server stand-in on localhost:8089, and
 * the way from the launcher to the tab screen.
 */
public abstract class CXScreen {

    protected static MockWebServer server;

    /** Before the application starts: it fetches the config update at once */
    @BeforeClass
    public static void startServer() throws Exception {
        LIConfigManager.clean();
        server = CXServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    /** From the launcher to the tab screen, with the first tab's feed loaded (or 10 s passed) */
    public static LIMainActivity toTabScreen(int language) throws Exception {
        Activity splash = Launcher.start();
        Launcher.print(splash);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(language);
        Launcher.run(5000, () -> shadowOf(splash).peekNextStartedActivity() != null);
        LIMainActivity main = (LIMainActivity) Launcher.follow(splash);
        Launcher.run(10000, () -> firstTab(main).getAdapter().getCount() > 0);
        return main;
    }

    static LIFeedViewActivity firstTab(LIMainActivity main) {
        return (LIFeedViewActivity) main.getLocalActivityManager().getActivity(main.getTabHost().getCurrentTabTag());
    }

    /** The activity of tab i, once the user picks that tab */
    static Activity tab(LIMainActivity main, int i) {
        main.getTabHost().setCurrentTab(i);
        return main.getLocalActivityManager().getActivity(main.getTabHost().getCurrentTabTag());
    }

    /** The first list under a view (an activity's decor view) */
    static ListView list(View v) {
        for (int i = 0; !(v instanceof ListView) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return v instanceof ListView ? (ListView) v : null;
    }

    /** Picks options-menu item id as the user does: the activity prepares its menu, the item is selected */
    static void menu(Activity a, int id) {
        RoboMenu menu = new RoboMenu(a);
        a.onPrepareOptionsMenu(menu);
        a.onOptionsItemSelected(menu.findItem(id));
    }
}
