package com.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.dormedor.aam.R;

import launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** More > About, a local page (progress, JS alert, links to the browser), and its link to Info, a server page (HTTP auth) */
@RunWith(RobolectricTestRunner.class)
public class HtmlPageTest extends CXScreen {

    @Test
    public void pages() throws Exception {
        Activity about = menuRow("About");
        WebView web = page(about, 0);
        // With the asset folder as base URL, relative links in the page resolve into the app's
        // assets.
        assertEquals("file:///android_asset/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>CX</h1>"));
        // a refresh loads the page again at once, on the main thread
        Object loaded = shadowOf(web).getLastLoadDataWithBaseURL();
        // 11 refreshes. The recorded load must already be a new object, with no waiting, because
        // the reload happens at once on the main thread.
        shadowOf(about).clickMenuItem(11);
        assertNotSame(loaded, shadowOf(web).getLastLoadDataWithBaseURL());
        TextView progress = about.findViewById(R.id.bar_progress);
        // The progress text starts at 0 %.
        assertEquals("0 %", progress.getText().toString());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onProgressChanged(web, 40);
        // At 40 the bar text follows and the web view stays GONE, which prints as 8; at 100 it
        // turns visible.
        assertEquals("40 % " + View.GONE, progress.getText() + " " + web.getVisibility());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, web.getVisibility());

        // A one-element array lets the lambda record that the JsResult was confirmed.
        boolean[] confirmed = {false};
        // Returning true takes the alert over: it shows as a native dialog whose positive button
        // confirms the result.
        assertTrue(chrome.onJsAlert(web, "file:///android_asset/", "CX 1.0.2", new JsResult(r -> confirmed[0] = true)));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("CX 1.0.2", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.run(1000, () -> confirmed[0]);
        assertTrue(confirmed[0]);

        // no linkBehaviour: links go to the browser
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8089/pages/opinion2.html"));
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://localhost:8089/pages/opinion2.html", browser.getAction() + " " + browser.getDataString());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "iam://view?name=Info&title=Ferry%20times"));
        Activity info = Launcher.follow(about);
        assertEquals("Ferry times", info.getTitle());
        web = page(info, 0);
        // The served page's URL gets a token query parameter added.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://localhost:8089/pages/info.html?token="));
        String[] answer = new String[2];
        // Records either the credentials passed to proceed or that cancel was called.
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String user, String pass) {
                answer[0] = user;
                answer[1] = pass;
            }

            @Override
            public void cancel() {
                answer[0] = "cancelled";
            }
        };
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, handler, "localhost", "CX");
        assertEquals("cx:cx-info", answer[0] + ":" + answer[1]);
        // another host gets no credentials: its request is cancelled
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, handler, "www.example.com", "CX");
        // Only answer[0] is overwritten by cancel; answer[1] still holds the earlier password.
        assertEquals("cancelled", answer[0]);
        // linkBehaviour="self": the web view follows the link itself
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8089/pages/opinion2.html"));
        assertEquals(null, shadowOf(info).getNextStartedActivity());
        // the link's title was that view's own: the options menu's Info keeps the config's
        shadowOf(about).clickMenuItem(14);
        assertEquals("Info", Launcher.follow(about).getTitle());
    }
}
