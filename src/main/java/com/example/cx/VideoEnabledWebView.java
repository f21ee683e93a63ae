/*
 * A plain WebView subclass that adds nothing of its own and is built from layout XML through the
 * two-argument constructor.
 */
package com.example.cx;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The page's WebView (@id/webview); its full-screen video is shown by PQChromeClient.
 */
public class VideoEnabledWebView extends WebView {
    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
