/*
 * Drives MainActivity's screen behaviour by reaching into it directly. Swipe-to-refresh calls the
 * SwipeRefreshLayout's private listener through reflection, and the back key calls onKeyDown.
 * WebView errors are fed to the shadow WebView's client with a hand-built WebResourceRequest. The
 * second test reads the application's private away timer after pause and runs it at once instead
 * of waiting five minutes.
 */
package com.example.cx;

import static com.example.cx.stub.CasinoXServer.DOMAIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.example.cx.stub.CasinoXServer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TimerTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Swipe to refresh, back key, network error page, reload after five minutes away. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    /**
     * The index URL the app loads once the main domain is found, with the stub's default partner
     * and source.
     */
    private static final String INDEX = DOMAIN + "?partner=cgames&source=stub";

    @Rule
    public final Host host = new Host();

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField on the runtime class finds only fields declared in that exact class,
        // not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void swipe(MainActivity activity) throws Exception {
        ((SwipeRefreshLayout.OnRefreshListener) field(activity.findViewById(R.id.swiperefresh), "mListener")).onRefresh();
    }

    private static boolean back(MainActivity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Only getUrl and isForMainFrame vary; the other methods return fixed values.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void swipeBackKeyAndErrorPage() throws Exception {
        MainActivity activity = Host.launch(); // no server yet: every mirror fails
        Host.settle();
        assertFalse(Host.app().isMainDomainFound());
        // With every mirror failing, the WebView stays on the bundled preloader page.
        assertEquals("file:///android_asset/preloader.html", activity.webView.getUrl());

        host.start();
        swipe(activity); // on the preloader: find the main domain
        assertTrue(Host.until(Host.app()::isMainDomainFound));
        ShadowWebView web = Host.web(activity);
        assertEquals(INDEX, web.getLastLoadedUrl());
        swipe(activity); // elsewhere: reload
        // A swipe on the index page reloads it instead of searching for a domain again, giving
        // exactly one reload.
        assertEquals(1, web.getReloadInvocations());

        web.pushEntryToHistory(INDEX);
        web.pushEntryToHistory(DOMAIN + "/games");
        // With history at the index, then the games page, back returns true and moves to the
        // index.
        assertTrue(back(activity));
        assertEquals(INDEX, activity.webView.getUrl());
        activity.webView.clearHistory();
        web.pushEntryToHistory("file:///android_asset/preloader.html");
        web.pushEntryToHistory(INDEX);
        back(activity);
        // The count stays at 1 after the second press, so back on the index with only the
        // preloader behind it does not call goBack.
        assertEquals(1, web.getGoBackInvocations());

        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "host lookup";
            }
        };
        web.getWebViewClient().onReceivedError(activity.webView, request(DOMAIN + "/logo.png", false), error);
        assertNull(web.getLastLoadDataWithBaseURL()); // a failed image leaves the page
        web.getWebViewClient().onReceivedError(activity.webView, request(INDEX, true), error);
        // A main-frame failure replaces the page with error HTML whose Reload link points at the
        // domain.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<a href=\"" + DOMAIN + "\">Reload</a>"));
    }

    @Test
    public void reloadAndUpdateCheckAfterFiveMinutesAway() throws Exception {
        CasinoXServer server = host.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        assertTrue(Host.until(Host.app()::isMainDomainFound));
        Host.settle();

        controller.pause();
        TimerTask away = (TimerTask) field(Host.app(), "mActivityTransitionTimerTask");
        // After pause, the away timer is scheduled at least 290000 ms ahead, that is, about five
        // minutes with under 10 s of slack.
        assertTrue(away.scheduledExecutionTime() - System.currentTimeMillis() > 290_000);
        away.run(); // what the timer does after five minutes
        // The signature checks made so far are cleared, so the wait below sees only checks made
        // after resume.
        server.signatureChecks.clear();
        controller.resume();
        // On resume after the timer has run, the bare domain is loaded rather than the index with
        // parameters.
        assertEquals(DOMAIN, Host.web(controller.get()).getLastLoadedUrl());
        assertTrue(Host.until(() -> server.signatureChecks.contains("/cdn")));
        // The refresh flag set by the timer is cleared once the refresh has happened.
        assertFalse(Host.app().wasInBackGroundForToLongAndNeedsRefresh);
    }
}
