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
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.services.manager.LIConfigManager;

import launch.Launcher;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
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

    /** The first view of a type in a view tree (depth first), or null */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** From the launcher to the More tab's row with this title, tapped: the activity it opens */
    static Activity menuRow(String title) throws Exception {
        LIMainActivity main = toTabScreen(2);
        main.getTabHost().setCurrentTab(3);
        ListView rows = find(main.getCurrentActivity().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItemAtPosition(i);
            if (row instanceof LIListItem && title.equals(((LIListItem) row).getTitle())) {
                rows.performItemClick(null, i, i);
            }
        }
        return Launcher.follow(main.getCurrentActivity());
    }
}
