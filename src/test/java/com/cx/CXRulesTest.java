/*
 * Checks the shell's rules one at a time without walking the whole launch. It parses a small
 * inline app.xml, reads the config back from the cache and the asset, recomputes the start-up
 * locale, builds tabs from parsed configs, checks reachability and expands source placeholders on
 * built activities. It also writes a feed to every cache type. Each test leaves the shared server,
 * config and memory cache to the inherited @After reset.
 */
package com.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.dormedor.aam.activity.LIMainActivity;
import com.dormedor.aam.activity.LIViewActivity;
import com.dormedor.aam.activity.preference.LIPreferencesActivity;
import com.dormedor.aam.model.config.LIConfig;
import com.dormedor.aam.model.config.LITabDefinition;
import com.dormedor.aam.model.config.LIViewDefinition;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.model.list.feed.LIFeed;
import com.dormedor.aam.security.LIAuthManager;
import com.dormedor.aam.services.manager.LIFileManager;
import com.dormedor.aam.services.manager.LIReachabilityManager;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.services.manager.LIResourceManager.LIResourceCacheType;
import com.dormedor.aam.services.manager.LIViewManager;
import com.dormedor.aam.services.provider.LIConfigProvider;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.Locale;

import launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The rules under CX's shell: app.xml parsing and loading, start-up locale, tabs, source placeholders, caches. */
@RunWith(RobolectricTestRunner.class)
public class CXRulesTest extends CXScreen {

    /**
     * A fixture that covers the edge cases: -android attributes next to plain ones, a mixed-case
     * locale list, a stray top-level item, a tab that points at the search view, and a tab with no
     * icon.
     */
    static final String XML = "<app versionCode='3' splashTime='1000' splashTime-android='500' acceptedLocales='es|EN'>"
            + "<defaultView title='D'/><item title='stray'/>"
            + "<searchView name='S' type='.activity.LISearchFeedViewActivity'><item title='s1'/></searchView>"
            + "<tab title='t1' view='A' icon='a.png'/><tab title='t2' view='S'/>"
            + "<view name='A' type='.activity.LIFeedViewActivity' source='x' source-android='y'>"
            + "<item title='i1' view='A'/><item title='i2'/></view></app>";

    static LIConfig parse(String xml) throws Exception {
        return LIConfigProvider.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), null);
    }

    /**
     * Traces the fixture: version 3; splash 500, taken from splashTime-android over splashTime;
     * "EN" accepts English, so matching ignores case; German is absent and refused.
     */
    @Test
    public void parseConfig() throws Exception {
        LIConfig config = parse(XML);
        assertEquals(3, config.getVersionCode());
        assertEquals("500", config.getSplashTime());
        assertTrue(config.isAcceptedLocale(Locale.ENGLISH) && !config.isAcceptedLocale(Locale.GERMAN));
        assertEquals("D", config.getDefaultViewDefinition().getTitle());
        // The search view is the very object that a lookup by its name returns, not a copy of it.
        assertSame(config.getSearchViewDefinition(), config.getViewDefinition("S"));
        StringBuilder shown = new StringBuilder();
        for (LITabDefinition tab : config.getTabDefinitions()) {
            shown.append(tab.getTitle()).append(' ').append(tab.getViewName()).append(' ').append(tab.getIcon()).append('|');
        }
        LIViewDefinition view = config.getViewDefinition("A");
        shown.append(view.getSource()).append('|');
        for (LIListItem item : view.getListItems()) {
            shown.append(item.getTitle()).append('|');
        }
        // t2 has no icon, so it shows as null; view A's source is y from source-android; i1 and i2
        // follow in document order.
        assertEquals("t1 A a.png|t2 S null|y|i1|i2|", shown.toString());
        // The stray top-level item lands nowhere: the search view has only s1 and the default view
        // has no items.
        assertEquals(1, config.getSearchViewDefinition().getListItems().size());
        assertTrue(config.getDefaultViewDefinition().getListItems().isEmpty());
    }

    /** The copy fetched at start (version 2) before the asset (1); a broken copy gives the asset; no file, no views */
    @Test
    public void configCachedElseAsset() throws Exception {
        CXApplication app = (CXApplication) RuntimeEnvironment.getApplication();
        // Waits for the application's start-up fetch to cache version 2 from the server.
        Launcher.run(5000, () -> LIResourceManager.getConfig(app, "app.xml").getVersionCode() == 2);
        assertEquals(2, LIResourceManager.getConfig(app, "app.xml").getVersionCode());
        // Overwrites that cached copy with cut-off XML, so parsing it fails and getConfig falls
        // back to the asset, which is version 1.
        OutputStream out = LIFileManager.createOutputStream(app, "app.xml", LIResourceCacheType.INTERNAL);
        out.write("<app versionCode='9'".getBytes("UTF-8"));
        out.close();
        assertEquals(1, LIResourceManager.getConfig(app, "app.xml").getVersionCode());
        // A name with neither a cached copy nor an asset still yields a config, and its default
        // view is non-null.
        LIConfig none = LIResourceManager.getConfig(app, "none.xml");
        assertTrue(none.getTabDefinitions().isEmpty() && none.getViewDefinitions().isEmpty());
        assertNotNull(none.getDefaultViewDefinition());
    }

    /** A stored language wins over the device's; a device language not accepted gives defaultLocale, stored */
    @Test
    public void startupLocale() {
        CXApplication app = (CXApplication) RuntimeEnvironment.getApplication();
        // Each case is device language, stored language, expected result: the stored "ca" beats
        // device "en"; with nothing stored, the unaccepted "de" gives "en".
        String[][] cases = { { "en", "ca", "ca" }, { "de", "", "en" } };
        for (String[] c : cases) {
            Locale.setDefault(new Locale(c[0]));
            LIPreferencesActivity.setLanguage(app, c[1]);
            // Clearing the locale before onCreate makes the application work it out again, as on a
            // fresh start.
            app.setLocale(null);
            app.onCreate();
            // One assert checks three places at once, the application locale, the JVM default and
            // the stored preference; for example "cacaca".
            assertEquals(c[2] + c[2] + c[2], app.getLocale().getLanguage() + Locale.getDefault().getLanguage()
                    + LIPreferencesActivity.getLanguage(app));
        }
    }

    /** A view typed as the search view, or one with no activity class, gets no tab */
    @Test
    public void searchViewGetsNoTab() throws Exception {
        LIMainActivity main = (LIMainActivity) Launcher.build(new Intent(RuntimeEnvironment.getApplication(), LIMainActivity.class));
        // Of the fixture's two tabs only t1 gets one, because t2 points at the search view S.
        LIViewManager.setupTabHost(main, main.getTabHost(), parse(XML));
        assertEquals(1, main.getTabWidget().getTabCount());
        // When t2 points at a name with no view definition, it is dropped as well.
        LIViewManager.setupTabHost(main, main.getTabHost(), parse(XML.replace("view='S'", "view='Nowhere'")));
        assertEquals(1, main.getTabWidget().getTabCount());
    }

    /** No network on a wifi-only device with wifi down; a view that ignores the network still asks for wifi */
    @Test
    public void reachability() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LIViewActivity view = Robolectric.buildActivity(LIViewActivity.class).get();
        // Ignoring the network still leaves the wifi check false when nothing is set up.
        view.setIgnoreNetwork(true);
        java.lang.reflect.Field cm = LIReachabilityManager.class.getDeclaredField("cm");
        cm.setAccessible(true);
        cm.set(null, null); // the first check of this run
        assertFalse(LIReachabilityManager.isWifiConnection(view));
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With mobile info removed and wifi reported DISCONNECTED, no network type is available.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(LIReachabilityManager.isNetworkAvailable(app));
    }

    /** {AUTH_TOKEN} only with authEnabled */
    @Test
    public void sourcePlaceholders() throws Exception {
        String[] sources = new String[2];
        // Pass 0 sets authEnabled to true and pass 1 sets it to false; the source is the same in
        // both.
        for (int i = 0; i < 2; i++) {
            Intent intent = LIViewManager.getView(RuntimeEnvironment.getApplication(), "News");
            LIViewDefinition view = (LIViewDefinition) intent.getSerializableExtra(".model.config.LIViewDefinition");
            view.setSource("{DOMAIN}/f?p={PAGE}&d={DEVICE}&v={VERSION_CODE}&l={LOCALE}&t={AUTH_TOKEN}");
            view.getAttributes().put("authEnabled", String.valueOf(i == 0));
            // The edited definition goes back in under the same extra key, so the built activity
            // expands this source.
            sources[i] = ((LIViewActivity) Launcher.build(intent.putExtra(".model.config.LIViewDefinition", view))).getSource();
        }
        // Every placeholder but the token is expanded: the server address, page 1, device
        // android_mdpi, version code 101, language en.
        String expanded = "http://localhost:8089/f?p=1&d=android_mdpi&v=101&l=en&t=";
        assertEquals(expanded + LIAuthManager.getInstance().getAuthToken(), sources[0]);
        assertEquals(expanded + "{AUTH_TOKEN}", sources[1]);
    }

    /** Memory until clean(); the file caches until deleteCache, which leaves the app's private files */
    @Test
    public void cacheTypes() {
        // External storage is mounted so that the EXTERNAL and EXTERNAL_CACHE writes succeed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CXApplication app = (CXApplication) RuntimeEnvironment.getApplication();
        // Caches one feed per cache type, keyed by the type's name.
        for (LIResourceCacheType type : LIResourceCacheType.values()) {
            LIResourceManager.cacheFeed(app, new LIFeed(), type.name(), type);
        }
        StringBuilder kept = new StringBuilder();
        LIResourceManager.clean();
        for (LIResourceCacheType type : LIResourceCacheType.values()) {
            kept.append(LIResourceManager.getFeed(app, type.name()) != null ? type.name() + " " : "");
        }
        LIFileManager.deleteCache(app);
        for (LIResourceCacheType type : LIResourceCacheType.values()) {
            kept.append(LIResourceManager.getFeed(app, type.name()) != null ? "| " + type.name() : "");
        }
        // Names follow the enum order: all four are still found after clean(), and after
        // deleteCache only INTERNAL remains.
        assertEquals("INTERNAL_CACHE EXTERNAL_CACHE EXTERNAL INTERNAL | INTERNAL", kept.toString());
    }
}
