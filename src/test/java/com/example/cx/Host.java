package com.example.cx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.example.cx.stub.CasinoXServer;

import java.util.function.BooleanSupplier;

import launch.Launcher;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWebView;

/** The host's part in the CasinoX tests: the stub server, the launch, services, time passing. */
class Host extends ExternalResource {
    CasinoXServer server;

    CasinoXServer start() throws Exception {
        server = new CasinoXServer();
        server.start();
        return server;
    }

    @Override
    protected void after() {
        try {
            if (server != null) {
                server.stop();
            }
        } catch (Exception ignored) {
            // already stopped
        }
    }

    static MainActivity launch() throws Exception {
        return (MainActivity) Launcher.start();
    }

    static AppMain app() {
        return (AppMain) RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);
    }

    /** Lets the main looper and real time run until done, for at most 10 s. */
    static boolean until(BooleanSupplier done) {
        Launcher.run(10000, done);
        return done.getAsBoolean();
    }

    static ShadowWebView web(MainActivity activity) {
        return shadowOf((WebView) activity.webView);
    }

    /** Creates and starts a service as Android does for startService. */
    static <T extends Service> T service(Class<T> cls, Intent intent) {
        ServiceController<T> controller = Robolectric.buildService(cls, intent);
        return controller.create().startCommand(0, 1).get();
    }
}
