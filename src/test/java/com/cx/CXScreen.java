/*
 * Shared base for the CX launch and tests. It starts the server once per class and, after each
 * test, drains running loads and resets config and memory state. Its helpers drive the app as a
 * user would. toTabScreen is the usual entry: the launcher, the language dialog, the splash wait,
 * then the tab screen with the first feed loaded. tap, menuRow, page, tab and more act on screens
 * it returns. Most helpers first wait with Launcher.run for a condition, because loads complete
 * asynchronously.
 */
package com.cx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.cx.stub.CXServer;
import com.dormedor.aam.activity.LIFeedViewActivity;
import com.dormedor.aam.activity.LIMainActivity;
import com.dormedor.aam.adapter.LIPagerAdapter;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.services.manager.LIConfigManager;
import com.dormedor.aam.services.manager.LIResourceManager;

import java.util.concurrent.ThreadPoolExecutor;

import launch.Launcher;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the CX start command and of the CX tests: the CX server stand-in on localhost:8089, and
 * the way from the launcher to the tab screen.
 */
public abstract class CXScreen {

    /**
     * Static, so one server serves every test of a class between startServer and stopServer.
     */
    protected static MockWebServer server;

    /** Before the application starts: it fetches the config update at once */
    @BeforeClass
    public static void startServer() throws Exception {
        // Cleared before the server starts, so the next config load reaches this server.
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
        // The argument picks a row of the first-run dialog; callers' asserts show row 1 is Spanish
        // and row 2 English. The dialog must be showing, or getLatestDialog returns null.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(language);
        // Waits until the splash has started its next activity; follow then builds that activity.
        Launcher.run(5000, () -> shadowOf(splash).peekNextStartedActivity() != null);
        LIMainActivity main = (LIMainActivity) Launcher.follow(splash);
        // An adapter count above zero shows that the first tab's feed has arrived.
        Launcher.run(10000, () -> firstTab(main).getAdapter().getCount() > 0);
        return main;
    }

    static LIFeedViewActivity firstTab(LIMainActivity main) {
        // Takes the current tab, so this is the first tab only while tab 0 is selected.
        return (LIFeedViewActivity) main.getLocalActivityManager().getActivity(main.getTabHost().getCurrentTabTag());
    }

    /** The next test starts as a new run: no load left running, app.xml loaded afresh (and the update
     *  fetched at once), no memory cache */
    @After
    public void newRun() {
        // The AsyncTask pool is a ThreadPoolExecutor, so its active count shows whether a load is
        // still running.
        ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Launcher.run(5000, () -> loads.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        LIConfigManager.clean();
        LIResourceManager.clean();
    }

    /** Taps a row of the screen's list once it is there; the activity that opens (its start goes through starter) */
    static Activity tap(Activity screen, Activity starter, int row) throws Exception {
        ListView list = find(screen.getWindow().getDecorView(), ListView.class);
        // Waits for more than row + 1 rows; row 0, for example, needs two rows listed.
        Launcher.run(5000, () -> list.getCount() > row + 1);
        shadowOf(list).performItemClick(row);
        return Launcher.follow(starter);
    }

    /** From the launcher to the More tab's (the last tab's) row with this title, tapped: the activity it opens */
    static Activity menuRow(String title) throws Exception {
        LIMainActivity main = toTabScreen(2);
        ListView rows = find(more(main).getWindow().getDecorView(), ListView.class);
        int row = 0;
        // Steps past rows that are not LIListItem, such as other row types, until the title
        // matches.
        while (!(rows.getItemAtPosition(row) instanceof LIListItem) || !title.equals(((LIListItem) rows.getItemAtPosition(row)).getTitle())) {
            row++;
        }
        // Taps in the More activity but follows main, through which the row's activity is started.
        return tap(main.getCurrentActivity(), main, row);
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first: the loop runs only while v is not a match and is a ViewGroup; the first
        // match in child order wins, and v itself is tested last.
        for (int i = 0; !type.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(v) ? type.cast(v) : null;
    }

    /** The web view of an item or HTML view's page (as the view finds it), once that page's HTML is loaded */
    static WebView page(Activity view, int position) {
        ViewPager pager = view.findViewById(com.dormedor.aam.R.id.view_pager);
        // getRealPosition stays negative until the pager has placed that page; child 1 of the
        // page's container is its web view.
        Launcher.run(5000, () -> ((LIPagerAdapter) pager.getAdapter()).getRealPosition(position) >= 0);
        WebView web = (WebView) ((ViewGroup) pager.getChildAt(((LIPagerAdapter) pager.getAdapter()).getRealPosition(position))).getChildAt(1);
        // Done once either loadDataWithBaseURL or loadUrl has been called on the web view.
        Launcher.run(5000, () -> shadowOf(web).getLastLoadDataWithBaseURL() != null || shadowOf(web).getLastLoadedUrl() != null);
        return web;
    }

    static String html(Activity view, int position) {
        // Reads the data of the last loadDataWithBaseURL call, so the page must have been loaded
        // that way and not by URL.
        return shadowOf(page(view, position)).getLastLoadDataWithBaseURL().data;
    }

    /** The activity of tab i, once the user picks that tab */
    static Activity tab(LIMainActivity main, int i) {
        main.getTabHost().setCurrentTab(i);
        return main.getLocalActivityManager().getActivity(main.getTabHost().getCurrentTabTag());
    }

    /** The More tab's menu (the last tab), once the user picks that tab */
    static Activity more(LIMainActivity main) {
        // Tab count minus one: with five tabs, index 4.
        return tab(main, main.getTabWidget().getTabCount() - 1);
    }

    /** Picks options-menu item id as the user does: the activity prepares its menu, the item is selected */
    static void menu(Activity a, int id) {
        RoboMenu menu = new RoboMenu(a);
        // The activity fills a detached RoboMenu as it would before showing it; findItem gives
        // null for an id it did not add.
        a.onPrepareOptionsMenu(menu);
        a.onOptionsItemSelected(menu.findItem(id));
    }
}
