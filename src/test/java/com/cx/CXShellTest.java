/*
 * Drives the app shell end to end through CXScreen's helpers: the splash and language dialog, the
 * app.xml asset and the fetched update, tabs, per-view attributes, the options menu, preferences,
 * caches and analytics events. Most tests start from toTabScreen(2), the English dialog row. They
 * read results from shadows of the main looper, started intents, dialogs and toasts. The helpers
 * at the end turn tab titles and menu titles into "|"-joined strings, so one assert compares a
 * whole screen.
 */
package com.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.Surface;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cx.stub.CXAnalyticsDelegate;
import com.dormedor.aam.activity.LIMainActivity;
import com.dormedor.aam.activity.LIVerticalTableViewActivity;
import com.dormedor.aam.activity.LIViewActivity;
import com.dormedor.aam.activity.preference.LIPreferencesActivity;
import com.dormedor.aam.model.config.LIViewDefinition;
import com.dormedor.aam.model.list.feed.LIFeed;
import com.dormedor.aam.security.LIAuthManager;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.services.manager.LIResourceManager.LIResourceCacheType;
import com.dormedor.aam.util.LIUtils;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** CX's shell: splash, config, tab screen, view attributes, options menu, preferences, caches, analytics. */
@RunWith(RobolectricTestRunner.class)
public class CXShellTest extends CXScreen {

    /**
     * The first tab's feed URL for page 1 in English; its LIUtils.hash is the name of the feed's
     * cache file.
     */
    static final String NEWS = "http://localhost:8089/feeds/news.xml?page=1&lang=en";

    /** The first run asks the language, applies and stores it; later runs apply it; splashTime or a tap */
    @Test
    public void splashAndLanguage() throws Exception {
        Activity splash = Launcher.start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 1 is Spanish, as the next assert shows.
        shadowOf(dialog).clickOnItem(1);
        CXApplication app = (CXApplication) splash.getApplication();
        // The default locale, the application locale, the stored preference and a loaded string
        // all switch together.
        assertEquals("es|es|es|Cargando…", Locale.getDefault().getLanguage() + "|" + app.getLocale() + "|"
                + LIPreferencesActivity.getLanguage(app) + "|" + splash.getString(R.string.loading));
        // Answering the dialog marks the first run as done.
        assertFalse(app.isFirstTime(app));
        // The splash waits 2000 ms here: nothing has started after 1900 ms, and LIMainActivity
        // starts after the next 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LIMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // a later run: no dialog, the stored language; a tap skips the wait
        Locale.setDefault(Locale.ENGLISH);
        // The device default is English, yet the stored Spanish is applied.
        Activity again = Launcher.start();
        // The same dialog object shows that no new dialog appeared.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("es", Locale.getDefault().getLanguage());
        // A tap on the splash view, then one idle, starts the next activity without waiting out
        // the time.
        again.findViewById(com.dormedor.aam.R.id.splash).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(again).getNextStartedActivity());
    }

    /** The app.xml asset (nothing cached yet), the accepted device language, the configured delegates */
    @Test
    public void startupConfig() {
        CXApplication app = (CXApplication) RuntimeEnvironment.getApplication();
        // Four tabs from the asset; the fetched update has not been applied to this config.
        assertEquals(4, app.getConfig().getTabDefinitions().size());
        assertEquals("SearchView", app.getConfig().getSearchViewDefinition().getName());
        assertEquals("en|en", app.getLocale().getLanguage() + "|" + LIPreferencesActivity.getLanguage(app));
        // The token is 32 lowercase hex characters.
        assertTrue(LIAuthManager.getInstance().getAuthToken().matches("[0-9a-f]{32}"));
        // EVENTS is static and shared by all tests, so it is cleared before recording.
        CXAnalyticsDelegate.EVENTS.clear();
        // startEvent with the application records one event named after CXApplication.
        com.dormedor.aam.analysis.LIAnalyticsManager.getInstance().startEvent(app);
        assertEquals("[start CXApplication]", CXAnalyticsDelegate.EVENTS.toString());
    }

    /** The application fetched the newer app.xml and cached it; the tab screen rebuilds its tabs from it */
    @Test
    public void remoteConfigUpdate() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Waits for the start-up fetch to cache version 2.
        Launcher.run(5000, () -> LIResourceManager.getConfig(app, "app.xml").getVersionCode() == 2);
        assertEquals(2, LIResourceManager.getConfig(app, "app.xml").getVersionCode());
        // without that copy the tab screen starts from the asset's four tabs, then takes the fetched one
        app.deleteFile(LIUtils.hash("app.xml"));
        // The cache file is named by LIUtils.hash of the resource name, the same scheme used for
        // feed files.
        LIMainActivity main = toTabScreen(2);
        // The fetched config has five tabs, so a count of 5 shows the rebuild happened.
        Launcher.run(5000, () -> main.getTabWidget().getTabCount() == 5);
        assertEquals("News|Photos|Favorites|Sections|More|", tabs(main));
        assertEquals(2, LIResourceManager.getConfig(app, "app.xml").getVersionCode());
        // one that is not newer, or none, leaves the tabs alone
        String tag = main.getTabHost().getCurrentTabTag();
        // Passes the same version again, then null; neither one changes the selected tab.
        main.configDataReady(com.dormedor.aam.services.manager.LIConfigManager.getConfig(app), null);
        main.configDataReady(null, null);
        assertEquals(tag, main.getTabHost().getCurrentTabTag());
    }

    /** A tab per definition with its title, icon and view; tab change refocuses; back and the bar go to tab 0 */
    @Test
    public void tabScreen() throws Exception {
        LIMainActivity main = toTabScreen(2);
        TabHost host = main.getTabHost();
        // A marker drawable, compared by identity with the host's background.
        ColorDrawable newsBackground = new ColorDrawable(0xFF00FF00);
        firstTab(main).setBackgroundImage(newsBackground);
        String[] views = { "LIFeedViewActivity", "LIFeedGalleryViewActivity", "LIFavoritesViewActivity",
                "LISegmentedViewActivity", "LIVerticalTableViewActivity" };
        // Walks from the last tab down to 0, so tab 0's background check comes after the other
        // tabs have set none.
        for (int i = views.length - 1; i >= 0; i--) {
            host.setCurrentTab(i);
            assertEquals(views[i], main.getCurrentActivity().getClass().getSimpleName());
            // Each tab indicator shows an icon drawable.
            assertNotNull(((ImageView) host.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.icon)).getDrawable());
            // the tab's activity, told it has the focus, puts its background on the tab host
            assertSame(i == 0 ? newsBackground : null, host.getBackground());
        }
        assertEquals("News|Photos|Favorites|Sections|More|", tabs(main));
        // turned a quarter: the landscape background
        ColorDrawable landscape = new ColorDrawable(0xFF0000FF);
        firstTab(main).setBackgroundLandscapeImage(landscape);
        // A 90-degree rotation plus a focus change makes the tab pick its landscape background.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        firstTab(main).onWindowFocusChanged(true);
        assertSame(landscape, host.getBackground());
        host.setCurrentTab(2);
        // Back from tab 2 returns to tab 0, as does a tap on tab 4's navigation bar.
        main.getCurrentActivity().onBackPressed();
        assertEquals(0, host.getCurrentTab());
        host.setCurrentTab(4);
        ((LIViewActivity) main.getCurrentActivity()).getNavigationBarView().performClick();
        assertEquals(0, host.getCurrentTab());
    }

    /** Each view's own attributes, else the default view's */
    @Test
    public void viewAttributes() throws Exception {
        LIMainActivity main = toTabScreen(2);
        // Both tabs are vertical table views, so their attributes can be compared side by side.
        LIVerticalTableViewActivity news = firstTab(main);
        main.getTabHost().setCurrentTab(4);
        LIVerticalTableViewActivity menu = (LIVerticalTableViewActivity) main.getCurrentActivity();
        assertEquals("News|More", title(news).getText() + "|" + title(menu).getText());
        // These colors are set on the More view; they are read back as ARGB ints.
        assertEquals(0xFFFFFFFF, title(menu).getCurrentTextColor());
        assertEquals(0xFF0D47A1, ((ColorDrawable) menu.getNavigationBarView().getBackground()).getColor());
        assertEquals(0xFF37474F, ((ColorDrawable) menu.getTitleViewBar().getBackground()).getColor());
        // Cell classes differ by view: a list adapter for News and a menu adapter for More.
        assertEquals("com.cx.adapter.CXListAdapter|com.cx.adapter.CXMenuListAdapter", news.getCellViewClass() + "|" + menu.getCellViewClass());
        assertTrue(news.isRefreshButtonEnabled() && news.isInfoButtonEnabled() && menu.isPreferencesButtonEnabled());
        // Refresh is on for News and off for More, so the attribute is read for each view
        // separately.
        assertFalse(menu.isRefreshButtonEnabled());
    }

    /** The configured items; info opens infoView, preferences preferencesView */
    @Test
    public void optionsMenu() throws Exception {
        LIMainActivity main = toTabScreen(2);
        LIViewActivity news = firstTab(main);
        main.getTabHost().setCurrentTab(1);
        // Tab 1's menu has no Refresh because its view does not enable that button.
        assertEquals("Search|Refresh|Info|Preferences|", menu(news));
        assertEquals("Search|Info|Preferences|", menu(main.getCurrentActivity()));
        // Item id 14 opens Info and 17 opens Preferences, as the intents below show.
        shadowOf(news).clickMenuItem(14);
        Intent info = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("Info", ((LIViewDefinition) info.getSerializableExtra(".model.config.LIViewDefinition")).getName());
        assertEquals("com.dormedor.aam.activity.LIHTMLViewActivity", info.getComponent().getClassName());
        shadowOf(news).clickMenuItem(17);
        Intent prefs = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(LIPreferencesActivity.class.getName(), prefs.getComponent().getClassName());
        // a view name with no activity class (a misspelt infoView) opens nothing, as the host would refuse it
        shadowOf(main.getApplication()).checkActivities(true);
        // With checkActivities(true), Robolectric refuses intents for activities not in the
        // manifest.
        news.openViewActivity("Inf0");
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
    }

    /** Version; memory reset clears the caches on back; mobile data; a new language restarts the tab screen */
    @Test
    public void preferences() throws Exception {
        LIMainActivity main = toTabScreen(2);
        shadowOf(firstTab(main)).clickMenuItem(17);
        // Builds the preferences activity from the intent that item 17 started.
        PreferenceActivity prefs = (PreferenceActivity) Launcher.build(shadowOf(main.getApplication()).getNextStartedActivity());
        assertEquals("1.0.2", prefs.findPreference(LIPreferencesActivity.PREFS_VERSION).getSummary());
        // Row 1 is the memory reset, which only schedules clearing; row 2 allows mobile downloads;
        // row 3 opens the language list.
        click(prefs, 1);
        assertEquals("The memory will be cleared when you leave", ShadowToast.getTextOfLatestToast());
        click(prefs, 2);
        assertTrue(LIPreferencesActivity.isAllowDownload3G(prefs));
        click(prefs, 3);
        // Row 1 of the language list is Spanish.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // the list preference dismisses its dialog through a View.post the detached dialog never runs
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("es|es", LIPreferencesActivity.getLanguage(prefs) + "|" + Locale.getDefault().getLanguage());
        // The News feed file still exists until the preferences screen is left.
        assertTrue(new File(prefs.getCacheDir(), LIUtils.hash(NEWS)).isFile());
        // Leaving deletes both the file and the memory copy, then starts the tab screen again in
        // the new language.
        prefs.onBackPressed();
        assertFalse(new File(prefs.getCacheDir(), LIUtils.hash(NEWS)).exists());
        assertNull(LIResourceManager.getFeed(prefs, NEWS));
        LIMainActivity restarted = (LIMainActivity) Launcher.build(shadowOf(prefs).getNextStartedActivity());
        assertEquals("Noticias|Fotos|Favoritos|Secciones|Más|", tabs(restarted));
    }

    /** A shown feed is in memory and the internal cache; low memory and leaving the tab screen delete them */
    @Test
    public void caches() throws Exception {
        // Mounted external storage lets EXTERNAL_CACHE hold the "kept" copy.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LIMainActivity main = toTabScreen(2);
        CXApplication app = (CXApplication) main.getApplication();
        File internal = new File(app.getCacheDir(), LIUtils.hash(NEWS));
        LIFeed feed = LIResourceManager.getFeed(app, NEWS);
        assertTrue(feed.getFeedItems().size() > 0 && internal.isFile());
        // A second copy under another key, kept in the external cache.
        LIResourceManager.cacheFeed(app, feed, "kept", LIResourceCacheType.EXTERNAL_CACHE);
        // Low memory removes NEWS from memory and from the internal cache, while the external
        // "kept" copy survives.
        app.onLowMemory();
        assertNull(LIResourceManager.getFeed(app, NEWS));
        assertEquals(feed.getFeedItems().size(), LIResourceManager.getFeed(app, "kept").getFeedItems().size());
        // Cached again internally, so destroying the tab screen has a file to delete.
        LIResourceManager.cacheFeed(app, feed, NEWS, LIResourceCacheType.INTERNAL_CACHE);
        main.finish();
        // Under Robolectric, finish alone does not destroy the activity; the explicit destroy runs
        // its cleanup.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(main);
        assertFalse(internal.exists());
    }

    /** Start / track / end of a tracked view to the analytics delegate; an authEnabled source gets the token */
    @Test
    public void analyticsAndAuth() throws Exception {
        // EVENTS is static, so it is cleared before this run records into it.
        CXAnalyticsDelegate.EVENTS.clear();
        LIMainActivity main = toTabScreen(2);
        shadowOf(firstTab(main)).clickMenuItem(14);
        LIViewActivity info = (LIViewActivity) Launcher.build(shadowOf(main.getApplication()).getNextStartedActivity());
        // Stopping main ends the News event, which is the last one expected.
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(main);
        assertEquals("[start News, track News null, start Info, track Info null, end News]", CXAnalyticsDelegate.EVENTS.toString());
        String token = LIAuthManager.getInstance().getAuthToken();
        assertTrue(token.matches("[0-9a-f]{32}"));
        // The Info view's source is authEnabled, so its token placeholder is expanded.
        assertEquals("http://localhost:8089/pages/info.html?token=" + token, info.getSource());
    }

    /**
     * Reads each indicator's title view; the result looks like
     * "News|Photos|Favorites|Sections|More|".
     */
    static String tabs(LIMainActivity main) {
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < main.getTabWidget().getTabCount(); i++) {
            tabs.append(((TextView) main.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title)).getText()).append('|');
        }
        return tabs.toString();
    }

    static TextView title(Activity view) {
        return (TextView) view.findViewById(com.dormedor.aam.R.id.title_bar_text);
    }

    /**
     * Lists the titles of the items the activity adds while preparing its menu, joined with "|".
     */
    static String menu(Activity view) {
        Menu menu = new RoboMenu(view);
        view.onPrepareOptionsMenu(menu);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            items.append(menu.getItem(i).getTitle()).append('|');
        }
        return items.toString();
    }

    /** A tap on a preferences row */
    static void click(PreferenceActivity prefs, int row) {
        ListView list = prefs.getListView();
        // performItemClick with a freshly built row view, using row as both the position and the
        // id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }
}
