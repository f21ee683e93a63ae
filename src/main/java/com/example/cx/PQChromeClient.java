/*
 * Moves the page's full-screen view between the normal layout and a video container.
 * onShowCustomView keeps the WebView's callback and swaps the two layouts' visibility.
 * onHideCustomView reverses that and then releases the callback. The held callback is the only
 * changing state and marks whether a full-screen view is showing. File chooser requests are passed
 * to the web view's own context, which must be a FileUploadReadyActivity.
 */
package com.example.cx;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's full-screen (video) view in videoLayout, hiding the page until the page hides
 * it again, and hands the page's file chooser requests to FileUploadReadyActivity.
 */
class PQChromeClient extends WebChromeClient {
    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private final VideoEnabledWebView webView;
    /**
     * Non-null only between a show and the matching hide.
     */
    private CustomViewCallback videoViewCallback;

    PQChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoViewCallback = callback;
        videoLayout.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        // A hide with no show before it, or a second hide, returns early so the layouts are not
        // toggled twice.
        if (videoViewCallback == null) {
            return;
        }
        videoLayout.setVisibility(View.GONE);
        videoLayout.removeAllViews();
        nonVideoLayout.setVisibility(View.VISIBLE);
        // WebView is told only after the layouts are restored, and the field is cleared last so a
        // repeated hide is ignored.
        videoViewCallback.onCustomViewHidden();
        videoViewCallback = null;
    }

    @Override
    public View getVideoLoadingProgressView() {
        return loadingView;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        ((FileUploadReadyActivity) webView.getContext()).chooseFile(filePathCallback);
        // Returning true promises that filePathCallback will be answered; the cast throws
        // ClassCastException if the web view sits in any other kind of activity.
        return true;
    }
}
