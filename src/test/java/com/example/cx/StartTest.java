/*
 * Tests the launch path against the stub server: the push service request, WebView settings,
 * finding the main domain through signed mirrors, the install cookie and the first page loaded.
 * They also cover the rules behind it: a signature check per mirror, the last used domain tried
 * first, a stored partner in the URLs, and how getSetSettingsVal chooses its value.
 */
package com.example.cx;

import static com.example.cx.stub.CasinoXServer.DOMAIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.example.cx.stub.CasinoXServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void startFindsMainDomainThroughMirrorsAndLoadsIndex() throws Exception {
        CasinoXServer server = host.start();
        MainActivity activity = Host.launch();
        AppMain app = Host.app();

        // Launching must request the push service.
        assertEquals(ForegroundPushNotificationService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(app.getUserAgent(), activity.webView.getSettings().getUserAgentString());
        // The WebView must never load http content into an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webView.getSettings().getMixedContentMode());
        assertTrue(Host.until(app::isMainDomainFound));
        // the master answered with another key's signature, port 8091 did not answer
        assertEquals("/forged", server.signatureChecks.peek());
        assertEquals(DOMAIN, app.getMainDomain());
        assertEquals(DOMAIN, app.getLastMainDomain());
        assertEquals("dl_uuid=" + app.getInstallUUID(), CookieManager.getInstance().getCookie(DOMAIN));
        assertEquals(DOMAIN + "?partner=cgames&source=stub", Host.web(activity).getLastLoadedUrl());
    }

    @Test
    public void wrongOrMissingSignatureIsRejectedAndTheNextMirrorTried() throws Exception {
        host.start();
        final List<String> results = new ArrayList<>();
        // Three candidate mirrors are checked: one unsigned, one signed with another key, and the
        // correctly signed domain.
        new Mirrors(Host.app(), "TEST", Host.app()).checkMirrors(
                new String[]{DOMAIN + "/unsigned", DOMAIN + "/forged", DOMAIN},
                (ok, domain) -> results.add(domain + " " + ok));
        Host.until(() -> results.size() == 2);
        // The callbacks arrive in no fixed order, so the results are sorted first. "... true"
        // sorts before "/forged false" because a space (0x20) is lower than '/' (0x2F).
        results.sort(null);
        assertEquals(Arrays.asList(DOMAIN + " true", DOMAIN + "/forged false"), results);
    }

    @Test
    public void lastUsedDomainIsTriedFirst() throws Exception {
        CasinoXServer server = host.start();
        // The domain is stored as last used before launch. The forged mirror is then never
        // checked, which shows the stored domain was tried first and accepted.
        Host.prefs().edit().putString("last_user_main_domain", DOMAIN).commit();
        Host.launch();
        assertTrue(Host.until(Host.app()::isMainDomainFound));
        assertTrue(!server.signatureChecks.contains("/forged"));
    }

    @Test
    public void firstLaunchOpensThePartnersPageOnce() throws Exception {
        host.start();
        // With a stored partner ident, the first launch opens the registration page with that
        // partner. Index URLs built later carry it in place of the default cgames.
        Host.prefs().edit().putString("partner_ident", "p16570p81460p75e4").commit();
        MainActivity activity = Host.launch();
        assertTrue(Host.until(Host.app()::isMainDomainFound));
        assertEquals(DOMAIN + "/ru/registration/short-two?partner=p16570p81460p75e4&source=stub",
                Host.web(activity).getLastLoadedUrl());
        assertEquals(DOMAIN + "?partner=p16570p81460p75e4&source=stub", activity.buildIndexPageUrl(DOMAIN));
    }

    @Test
    public void settingsValueIsTheGivenOneElseTheStoredOneElseTheDefault() {
        AppMain app = Host.app();
        // "UNSET" means no value was given. Tracing the calls: nothing stored gives default; "a"
        // is returned and stored; "b" is returned; then UNSET gives "a", so the stored value stays
        // "a".
        assertEquals("default", app.getSetSettingsVal("key", "UNSET", "default"));
        assertEquals("a", app.getSetSettingsVal("key", "a", "default"));
        assertEquals("b", app.getSetSettingsVal("key", "b", "default"));
        assertEquals("a", app.getSetSettingsVal("key", "UNSET", "default"));
    }
}
