/*
 * Tests install tracking and push-token upload against the stub server, whose trackingSucceeds
 * switch decides the answers. Each request is taken from the server's queues with Host.next and
 * checked for the app's User-Agent and JSON body. Results are read back from the
 * SHOULD_RESEND_GOOGLE_REG_TOKEN and IS_INSTALL_TRACKED_V1 preference flags.
 */
package com.example.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.example.cx.stub.CasinoXServer;
import com.google.firebase.iid.FirebaseInstanceId;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Install tracking and the push token. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    @Rule
    public final Host host = new Host();

    private static void refreshToken() {
        // Starts the token service as the instance-id refresh event would start it.
        Host.service(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
    }

    private static JSONObject body(RecordedRequest request) throws Exception {
        // Every tracking request must carry the app's User-Agent header and a JSON body.
        assertEquals(Host.app().getUserAgent(), request.getHeader("User-Agent"));
        return new JSONObject(request.getBody().readUtf8());
    }

    @Test
    public void installIsTrackedOnceOnSuccessAndAFailedTokenUploadResent() throws Exception {
        CasinoXServer server = host.start();
        SharedPreferences prefs = Host.prefs();
        refreshToken(); // no domain known yet: the upload is left to be resent
        assertTrue(Host.until(() -> prefs.getBoolean("SHOULD_RESEND_GOOGLE_REG_TOKEN", false)));

        // With failing answers, the install and the pending token are still sent, but neither is
        // recorded as done.
        server.trackingSucceeds = false;
        Host.launch();
        JSONObject install = body(Host.next(server.installs));
        assertEquals(Host.app().getInstallUUID(), install.getString("install_uuid"));
        assertEquals("cgames", install.getString("partner"));
        assertEquals("stub", install.getString("source"));
        assertEquals("en", install.getString("lang"));
        JSONObject token = body(Host.next(server.tokens));
        // Once the domain is known, the pending token is sent along with the install.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token.getString("google_registration_token"));
        Host.settle();
        assertFalse(prefs.getBoolean("IS_INSTALL_TRACKED_V1", false));

        server.trackingSucceeds = true;
        Host.app().trackInstall();
        assertTrue(Host.until(() -> prefs.getBoolean("IS_INSTALL_TRACKED_V1", false)
                && !prefs.getBoolean("SHOULD_RESEND_GOOGLE_REG_TOKEN", true)));
        // The earlier requests were already polled, so the queues now hold only the retry: one
        // install and the resent token, 1 + 1 = 2.
        assertEquals(2, server.installs.size() + server.tokens.size());

        Host.app().trackInstall();
        // A second trackInstall after success sends nothing; the settle gives it a second to try
        // and the count stays at 2.
        Host.settle();
        assertEquals(2, server.installs.size() + server.tokens.size());
    }

    @Test
    public void refreshedTokenIsSentAndTheResendFlagFollowsTheAnswer() throws Exception {
        CasinoXServer server = host.start();
        SharedPreferences prefs = Host.prefs();
        Host.launch();
        assertTrue(Host.until(Host.app()::isMainDomainFound));
        server.trackingSucceeds = false;
        refreshToken();
        JSONObject sent = body(Host.next(server.tokens));
        assertEquals(Host.app().getInstallUUID(), sent.getString("install_uuid"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), sent.getString("google_registration_token"));
        // A failed answer sets the resend flag; the successful refresh below clears it.
        assertTrue(Host.until(() -> prefs.getBoolean("SHOULD_RESEND_GOOGLE_REG_TOKEN", false)));

        server.trackingSucceeds = true;
        refreshToken();
        assertTrue(Host.until(() -> !prefs.getBoolean("SHOULD_RESEND_GOOGLE_REG_TOKEN", true)));
    }
}
