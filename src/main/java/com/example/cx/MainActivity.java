/*
 * Hosts the site in a full-screen WebView: it shows a bundled preloader page, then either reuses a
 * main domain the application object already holds or asks Mirrors to find one whose signature
 * checks out, after which MainDomainResolver loads the index URL built by buildIndexPageUrl. In
 * parallel, checkForUpdates finds a CDN mirror the same way and reads its package.json. When a
 * higher version code is listed, updateApk downloads the APK and installs it only if its signature
 * matches the installed app. The swipe gesture, the Back key and the error page all rely on
 * isPreloaderUrl to tell the local or blank pages apart from site pages. onPause and onResume
 * drive the application's background timer, which decides whether to reload on return.
 */
package com.example.cx;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FileUploadReadyActivity {

    /**
     * Package-visible, as is mirrorChecker, because MainDomainResolver loads pages into this view
     * and cancels that checker's pending requests.
     */
    VideoEnabledWebView webView;
    AppMain appMain;
    Mirrors mirrorChecker;
    private Mirrors mirrorCheckerCDN;

    private String appDisplayName;
    /**
     * Download-complete receiver for the current update; it is non-null while registered and is
     * cleared when it unregisters itself, so updateApk and onDestroy can tell whether
     * unregistering is needed.
     */
    private BroadcastReceiver onComplete;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Util.log("onCreate called");

        // startService service
        Intent pushServiceIntent = new Intent(this, ForegroundPushNotificationService.class);
        // The static flag keeps a second start request from being sent while the service reports
        // itself running.
        if  (!ForegroundPushNotificationService.IS_SERVICE_RUNNING) {
            this.startService(pushServiceIntent);
        }

        // get needed singleton objects
        appMain = (AppMain) getApplication();
        // The two checkers use different request tags, so a resolver that cancels its own group's
        // pending checks leaves the other group's checks running.
        mirrorChecker = new Mirrors(appMain, "MAIN_DOMAIN_MIRRORS_TAG", getApplicationContext());
        mirrorCheckerCDN = new Mirrors(appMain, "CDN_MIRRORS_TAG", getApplicationContext());

        Util.log(appMain.getPartnerIdent());

        // When started from the launcher on top of an existing task, this only logs; startup
        // continues unchanged.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
                Util.log("Main Activity is not the root. ");
            }
        }
        super.onCreate(savedInstanceState);

        appDisplayName = getResources().getString(R.string.app_name);

        Util.log("install uuid: " + appMain.getInstallUUID());
        setContentView(R.layout.activity_main);
        webView = (VideoEnabledWebView) findViewById(R.id.webview);

        webView.loadUrl("file:///android_asset/preloader.html");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUserAgentString(appMain.getUserAgent());
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);



        webView.setWebViewClient(new WebViewClient() {

            public void showErrPage(WebView view) {
                // The Reload link points at the bare main domain held by appMain, without the
                // partner and source query that buildIndexPageUrl adds.
                String errPage = "<html><body><h2 align=\"center\" >Network connection problem...</h2><h1 align=\"center\"><a href=\""+appMain.getMainDomain()+"\">Reload</a></h1></body>";
                // With a null base URL the error page counts as about:blank, which isPreloaderUrl
                // matches, so a swipe refresh from here goes back through domain resolution
                // instead of reloading the error page.
                view.loadUrl("about:blank");
                view.loadDataWithBaseURL(null, errPage, "text/html", "UTF-8", null);
                view.invalidate();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Util.log("network error captured....");
                // In this legacy callback, any error except ERROR_UNKNOWN replaces the page with
                // the error page.
                if(errorCode != WebViewClient.ERROR_UNKNOWN) {
                    showErrPage(view);
                } else {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
                Util.log("network error captured....");
                // On M and later, only a main-frame failure with a known error code swaps in the
                // error page; failed images, scripts or other subresources leave the current page
                // in place.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(error.getErrorCode() != WebViewClient.ERROR_UNKNOWN && request.isForMainFrame()) {
                        showErrPage(view);
                    } else {
                        super.onReceivedError(view, request, error);
                    }
                } else {
                    // I assume this is for APIs before M
                    Util.log("Something strange here... we shouldn't get here i presume");
                    super.onReceivedError(view, request, error);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Once the main domain itself has loaded, earlier entries such as the preloader
                // are dropped so Back cannot return to them; the match ignores case but is
                // otherwise exact, so a URL with a path or query clears nothing.
                if (url.equalsIgnoreCase(appMain.getMainDomain())) {
                    view.clearHistory();
                }
            }

        });

        // SwipeRefreshLayout
        final SwipeRefreshLayout mySwipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                // On the preloader or error page, a refresh either restarts the mirror search when
                // no domain has been found yet, or loads the index URL of the known domain; any
                // other page is simply reloaded.
                @Override
                public void onRefresh() {
                    // check if we on preloader page
                    if (isPreloaderUrl(webView.getUrl())) {
                        // we are on preloader page, go to Main domain
                        if (!appMain.isMainDomainFound()) {
                            goToMainThroughMirrors(mirrorChecker, new MainDomainResolver(MainActivity.this));
                        } else {
                            webView.loadUrl(buildIndexPageUrl(appMain.getMainDomain()));
                        }
                    } else {
                        webView.reload();
                    }
                    // The spinner is hidden right away, not when the page finishes loading.
                    mySwipeRefreshLayout.setRefreshing(false);
                }
            }
        );

        // chrome client with fullscreen video support
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        //noinspection all
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        PQChromeClient webChromeClient = new PQChromeClient(mySwipeRefreshLayout, videoLayout, loadingView, webView);

        webView.setWebChromeClient(webChromeClient);

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        // KitKat and later render the view on a hardware layer, and Honeycomb up to Jelly Bean on
        // a software layer; older releases lack setLayerType, so nothing is set there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // disable remote web contents debugging
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            // Third-party cookies are accepted in this view, while http subresources on https
            // pages are always blocked.
            cookieManager.setAcceptThirdPartyCookies(webView, true);

            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // domain magic
        if (appMain.isMainDomainFound()) {
            Util.log("stored domain found in obj - " + appMain.getMainDomain());
            webView.loadUrl(buildIndexPageUrl(appMain.getMainDomain()));
        } else {
            goToMainThroughMirrors(mirrorChecker, new MainDomainResolver(this));
        }

        // check for updates before the page has loaded
        checkForUpdates();
        appMain.addShortcut();
    }

    // go to main domain
    private void goToMainThroughMirrors(Mirrors mirrors, final Mirrors.MirrorCheckResolverInterface resolverInterface) {
        // Starts an asynchronous check: the chosen domain arrives later through resolverInterface,
        // not as a return value. getLastMainDomain must not return null; an empty string means no
        // domain was saved.
        final String[] mirrorsList = getResources().getStringArray(R.array.mirrors_array);
        final String lastMainDomain = appMain.getLastMainDomain();
        if (!lastMainDomain.isEmpty()) {
            // move the last used main domain to the front
            Arrays.sort(mirrorsList, new Comparator<String>() {
                // The comparator only ever reports the saved domain as smaller and calls every
                // other pair equal; the object sort is stable, so the other mirrors keep their
                // resource order.
                public int compare(String a, String b) {
                    if (a.equals(lastMainDomain)) return -1;
                    return 0;
                }
            });
        }
        // checkMirrors treats the first array element as the master and needs at least one entry.
        mirrors.checkMirrors(mirrorsList, resolverInterface);
    }

    //  build URL with interested params
    final String buildIndexPageUrl(String domain) {
        String paramName = appMain.getPartnerIdent();
        Boolean firstLaunch = appMain.isFirstLaunch();
        HashMap<String, String> paramsUrls = new HashMap<String, String>();
        // index site for params
        paramsUrls.put("p16570p81460p75e4", "/ru/registration/short-two");
        if (firstLaunch && paramsUrls.containsKey(paramName)) {
            domain = domain.concat(paramsUrls.get(paramName));
            Util.log("first launch " + domain);
        }
        return domain + "?partner=" + appMain.getPartnerIdent() + "&source=" + appMain.getSourceIdent();
    }

    // checks if we on PreloaderPage
    private Boolean isPreloaderUrl(String url) {
        return url.startsWith("about:blank") || url.startsWith("file://");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            if (webBackForwardList.getCurrentIndex() - 1 >= 0) {
                if (isPreloaderUrl(webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1).getUrl())) {
                    return super.onKeyDown(keyCode, event);
                }
            }
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void checkForUpdates() {
        // read cdn domains
        final String[] cdnMirrorsList = getResources().getStringArray(R.array.cdn_mirrors_array);
        // Clearing the flag lets the first verified CDN mirror of this round be accepted, also
        // when onResume calls this again.
        appMain.setIsCDNDomainFound(false);
        class CDNResolver implements Mirrors.MirrorCheckResolverInterface {
            /**
             * The first successful check wins. Later successes stop at the found flag, and
             * failures, which the slave mirrors report directly, are ignored.
             */
            @Override
            public void onCheckFinish(Boolean result, final String domain) {
                Util.log("CDN RESOLVER CALLED with "+result.toString()+" "+domain);
                if (!result) return;

                if (appMain.isCDNDomainFound()) {
                    Util.log("CDN DOMAIN already found");
                    return;
                }

                // Pending checks of the other CDN mirrors are dropped; the package.json request
                // below carries no tag, so that cancel does not touch it.
                appMain.getRequestQueue().cancelAll(mirrorCheckerCDN.requestsTag);
                appMain.setIsCDNDomainFound(true);
                appMain.setCDNDomain(domain);

                // read package.json
                JsonObjectRequest packageJsonObjRequest = new JsonObjectRequest(domain + "/apk/package.json", null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                String applicationVersionCode = null;
                                try {
                                    // package.json must map this app's display name to an object
                                    // holding versionCode; a missing key or object ends the check
                                    // with a log line.
                                    applicationVersionCode = response.getJSONObject(appDisplayName).getString("versionCode");
                                } catch (JSONException e) {
                                    Util.log("Err parsing json");
                                    return;
                                }
                                int appVersion = Integer.parseInt(applicationVersionCode);
                                // Example: a listed versionCode of 42 against an installed 41
                                // starts the download; 41 or lower does nothing.
                                if (appVersion > BuildConfig.VERSION_CODE) {
                                    updateApk(appMain.getCDNDomain());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Util.log("That didn't work!");
                    }
                });
                appMain.requestQueue.add(packageJsonObjRequest);
            }
        }
        // try to find download domain
        mirrorCheckerCDN.checkMirrors(cdnMirrorsList, new CDNResolver());
    }

    public void updateApk(String domain) {
        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        String fileName = appDisplayName + ".apk";
        destination += fileName;
        final String apkPath = destination;
        final Uri uri = Uri.parse("file://" + destination);

        //Delete update file if exists
        File file = new File(destination);
        if (file.exists()) {
            //delete file
            file.delete();
        }
        // The file name on the server is fixed and does not depend on the local name above.
        String url = domain + "/apk/CasinoX_p30757p3198922p5298.apk";
        String description = getResources().getString(R.string.update_description_text);

        //set downloadmanager
        Util.log("New version download starting, " + url);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription(description);
        request.setTitle(appDisplayName);
        //set destination
        request.setDestinationUri(uri);
        // get download service and enqueue file
        final DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The id is kept so the receiver below reacts only to this download's completion
        // broadcast.
        final long downloadId = manager.enqueue(request);

        //set BroadcastReceiver to install app when .apk is downloaded, in place of an earlier update's
        if (onComplete != null) {
            unregisterReceiver(onComplete);
        }
        onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (completedId != downloadId) {
                    return;
                }
                // Installing goes ahead only if the downloaded archive belongs to this package and
                // carries the same signatures; otherwise the file is deleted and the receiver
                // drops itself.
                if (!isSignedLikeThisApp(apkPath)) {
                    Util.log("Downloaded apk does not match the installed application");
                    new File(apkPath).delete();
                    unregisterReceiver(this);
                    // Clearing the field after unregistering keeps onDestroy and the next
                    // updateApk from unregistering the same receiver again, which Android rejects
                    // with IllegalArgumentException.
                    onComplete = null;
                    return;
                }
                Intent install = new Intent(Intent.ACTION_VIEW);
                // Opens the system installer for the downloaded file, then this activity finishes.
                install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                startActivity(install);
                unregisterReceiver(this);
                onComplete = null;
                finish();

            }
        };

        //register receiver for when .apk download is compete
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Toast.makeText(getApplicationContext(), "Updating application", Toast.LENGTH_LONG).show();
    }

    /**
     * Returns false when the archive cannot be parsed, names another package or carries no
     * signatures, or when the installed package cannot be looked up; otherwise the two signature
     * arrays must match element by element, in the same order.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.log("Come back online");
        // The flag is read from the application object, whose timer onPause starts. When it is
        // set, the main domain is reloaded and updates are checked again, and only then is the
        // timer stopped.
        if (appMain.wasInBackGroundForToLongAndNeedsRefresh) {
            Util.log("I was in background");
            // This loads the bare domain, without the query that buildIndexPageUrl adds.
            webView.loadUrl(appMain.getMainDomain());
            checkForUpdates();
        }
        appMain.stopActivityTransitionTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        Util.log("Activity change");
        // Paired with stopActivityTransitionTimer in onResume.
        appMain.startActivityTransitionTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters a receiver still waiting for a download, so it does not outlive the
        // activity.
        if (onComplete != null) {
            unregisterReceiver(onComplete);
        }
    }
}
