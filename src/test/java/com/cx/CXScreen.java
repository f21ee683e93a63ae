package com.cx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;

import com.cx.stub.CXServer;
import com.dormedor.aam.activity.LIFeedViewActivity;
import com.dormedor.aam.activity.LIMainActivity;
import com.dormedor.aam.services.manager.LIConfigManager;
import com.dormedor.aam.services.manager.LIResourceManager;

import java.util.concurrent.ThreadPoolExecutor;

import launch.Launcher;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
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

    /** The next test starts as a new run: no load left running, app.xml loaded afresh (and the update
     *  fetched at once), no memory cache */
    @After
    public void newRun() {
        ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Launcher.run(5000, () -> loads.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        LIConfigManager.clean();
        LIResourceManager.clean();
    }
}
