/*
 * Starts the stub server, launches MainActivity through Launcher and then creates the service the
 * activity asked for. It lets time run for up to 15 s, until the server has recorded an install
 * request, and then prints what happened. Nothing is asserted, so the printed log is the whole
 * result. The server is stopped in finally even if the launch throws.
 */
package com.example.cx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import com.example.cx.stub.CasinoXServer;

import launch.Launcher;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * CasinoX's start command (mvn -q test -Pstart-casinox): the stub server on localhost:8090, then
 * MainActivity as Android launches it, until the main domain is found through the mirrors.
 */
@RunWith(RobolectricTestRunner.class)
public class CasinoXLaunch {
    @Test
    public void start() throws Exception {
        CasinoXServer server = new CasinoXServer();
        server.start();
        try {
            Activity activity = Launcher.start();
            // Robolectric only records the service the activity requested; it does not start it.
            // The service is therefore built and created by hand below.
            Intent service = shadowOf(activity).getNextStartedService();
            System.out.println("[start] MainActivity started " + service.getComponent().getClassName());
            Robolectric.buildService(ForegroundPushNotificationService.class, service).create();
            AppMain app = (AppMain) activity.getApplication();
            // If no install request arrives within 15000 ms, the run carries on anyway and the
            // install printed below is null.
            Launcher.run(15000, () -> !server.installs.isEmpty());
            Launcher.print(activity);
            System.out.println("[casinox] mirrors checked: " + server.signatureChecks);
            System.out.println("[casinox] main domain: " + app.getMainDomain());
            System.out.println("[casinox] cookie: " + CookieManager.getInstance().getCookie(app.getMainDomain()));
            // peek reads the first recorded install request without removing it from the queue.
            RecordedRequest install = server.installs.peek();
            if (install != null) {
                System.out.println("[casinox] server received " + install.getRequestLine() + " User-Agent: "
                        + install.getHeader("User-Agent") + " " + install.getBody().readUtf8());
            }
        } finally {
            server.stop();
        }
    }
}
