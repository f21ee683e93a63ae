/*
 * Receives main-domain mirror results. The first verified domain is stored and saved on the
 * application object, gets an install UUID cookie, is reported through trackInstall and is loaded
 * as the index URL.
 */
package com.example.cx;

import android.webkit.CookieManager;

class MainDomainResolver implements Mirrors.MirrorCheckResolverInterface {
    final MainActivity mainActivity;
    MainDomainResolver(MainActivity activity) { mainActivity = activity; }

    @Override
    public void onCheckFinish(Boolean result, final String domain) {
        Util.log("RESOLVER CALLED with "+result.toString()+" "+domain);
        if (!result) return;
        // Later successes from other mirrors end here, so only the first is used.
        if (mainActivity.appMain.isMainDomainFound()) {
            Util.log("WORK DOMAIN already found");
            return;
        }

        mainActivity.appMain.getRequestQueue().cancelAll(mainActivity.mirrorChecker.requestsTag);
        mainActivity.appMain.setIsMainDomainFound(true);
        mainActivity.appMain.setMainDomain(domain);
        mainActivity.appMain.saveMainDomain(domain);

        // set install UUID cookie for the domain
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(domain, "dl_uuid="+mainActivity.appMain.getInstallUUID()+";path=/");
        mainActivity.appMain.trackInstall();

        mainActivity.webView.loadUrl(mainActivity.buildIndexPageUrl(mainActivity.appMain.getMainDomain()));
        // Clearing history keeps Back from returning to the preloader.
        mainActivity.webView.clearHistory();
    }
}
