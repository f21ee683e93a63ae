/*
 * A JUnit rule shared by the cx tests. start() creates and starts the stub server, and after()
 * stops it when each test ends, so tests need no cleanup of their own. The static helpers reach
 * the app under Robolectric: launching through Launcher, the application, its SharedPreferences,
 * and the passing of time. Time is driven by Launcher.run, which runs the main looper and real
 * time until a condition holds or a limit passes. download does the download manager's and package
 * manager's share of an update, so update tests can reach the install step.
 */
package com.example.cx;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.WebView;

import com.example.cx.stub.CasinoXServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.CodeSigner;
import java.util.concurrent.BlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import launch.Launcher;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;

/** The host's part in the CasinoX tests: the stub server, the launch, services, time passing. */
class Host extends ExternalResource {
    /**
     * Null until start is called, which is why after() checks it.
     */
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
        // Tests read and seed app flags through this preferences file, such as the last used
        // domain, the partner and the tracking flags.
        return app().getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);
    }

    /** Lets the main looper and real time run until done, for at most 10 s. */
    static boolean until(BooleanSupplier done) {
        Launcher.run(10000, done);
        // Returns the condition's final value, not whether the wait timed out, so callers can
        // assertTrue on the result.
        return done.getAsBoolean();
    }

    /** The next request the server records, letting the main looper run until it comes. */
    static RecordedRequest next(BlockingQueue<RecordedRequest> received) {
        until(() -> !received.isEmpty());
        // until does not throw on timeout. If nothing arrived within 10 s, poll returns null.
        return received.poll();
    }

    /** Lets one second of real time and the main looper run. */
    static void settle() {
        // The condition is always false, so this always runs the full second. Tests use it to let
        // pending asynchronous work finish before checking that nothing more happened.
        Launcher.run(1000, () -> false);
    }

    static ShadowWebView web(MainActivity activity) {
        return shadowOf((WebView) activity.webView);
    }

    /**
     * Does the download manager's and the package manager's part for download id: fetches the apk
     * to the requested file, reads its package (Android's parser) and its signer (its jar signature),
     * and broadcasts the completion.
     */
    static File download(MainActivity activity, long id) throws Exception {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow download manager only records enqueued requests, so the request the app
        // enqueued under id is looked up here and carried out by hand.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        File apk = new File(request.getDestination().getPath());
        // The destination's parent directories are created first, since Files.copy needs them to
        // exist.
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            // REPLACE_EXISTING lets a later download to the same destination overwrite an earlier
            // file.
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PackageManager pm = activity.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), 0);
        try (JarFile jar = new JarFile(apk)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            // The JarFile API yields an entry's code signers only after the entry has been read to
            // its end. This read is what makes getCodeSigners below return them. An unsigned apk
            // yields no signers, and signers[0] then fails.
            jar.getInputStream(manifest).readAllBytes();
            CodeSigner[] signers = manifest.getCodeSigners();
            // Only the first signer's first certificate, the leaf of its path, becomes the package
            // signature the app will compare.
            info.signatures = new Signature[]{new Signature(signers[0].getSignerCertPath().getCertificates().get(0).getEncoded())};
        }
        // Registering the filled-in info makes the app's own getPackageArchiveInfo for this path
        // see the signer read above.
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), info);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling the main looper delivers the completion broadcast before this method returns, so
        // the caller can check the outcome at once.
        shadowOf(Looper.getMainLooper()).idle();
        return apk;
    }

    /** Creates and starts a service as Android does for startService. */
    static <T extends Service> T service(Class<T> cls, Intent intent) {
        ServiceController<T> controller = Robolectric.buildService(cls, intent);
        // startCommand(0, 1) passes flags 0 and start id 1, as for a first startService call.
        return controller.create().startCommand(0, 1).get();
    }
}
