/*
 * Sets the installed package's signature to the release certificate and launches the app, which
 * finds the CDN through the stub server. It then raises the offered versionCode and calls
 * checkForUpdates. Host.download carries out each download the app enqueues. An apk with another
 * signer must be deleted with no install started. An apk with the app's signer must start the
 * package installer and finish the activity.
 */
package com.example.cx;

import static com.example.cx.stub.CasinoXServer.DOMAIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import com.example.cx.stub.CasinoXServer;

import java.io.File;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

/** Update from the CDN, installed only when signed like the app. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void newerVersionIsDownloadedAndInstalledOnlyWhenSignedLikeTheApp() throws Exception {
        CasinoXServer server = host.start();
        PackageManager pm = Host.app().getPackageManager();
        try (InputStream in = CasinoXServer.class.getResourceAsStream("release.crt")) {
            // The package's signature is set to the release certificate, which the downloaded
            // apk's signer is compared against.
            shadowOf(pm).getInternalMutablePackageInfo("com.cx").signatures = new Signature[]{new Signature(in.readAllBytes())};
        }
        MainActivity activity = Host.launch();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertTrue(Host.until(Host.app()::isCDNDomainFound));
        Host.settle();
        assertEquals(DOMAIN + "/cdn", Host.app().getCDNDomain());
        assertEquals(0, downloads.getRequestCount()); // versionCode 16 is not newer

        // Version 17 is newer, but it is served with an apk from a different signer first.
        server.versionCode = 17;
        server.apkSignedLikeApp = false;
        activity.checkForUpdates();
        assertTrue(Host.until(() -> downloads.getRequestCount() == 1));
        // The download URL is the CDN domain's apk path with the release file name.
        assertEquals(DOMAIN + "/cdn/apk/CasinoX_p30757p3198922p5298.apk", shadowOf(downloads.getRequest(0)).getUri().toString());
        File apk = Host.download(activity, 0);
        // The apk with the wrong signer is deleted, and no installer is launched.
        assertFalse(apk.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        server.apkSignedLikeApp = true;
        activity.checkForUpdates();
        assertTrue(Host.until(() -> downloads.getRequestCount() == 2));
        apk = Host.download(activity, 1);
        // With a matching signer, the installer is opened on the file with the apk MIME type, and
        // the activity finishes itself.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(activity.isFinishing());
    }
}
