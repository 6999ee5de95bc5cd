/*
 * Stand-in for the Tencent X5 SDK's com.tencent.smtt.sdk.WebViewClient, written from the app's calls
 * (MallDetailsActivity, WebActivity): subclasses override
 *   onPageFinished(WebView, String)            the page at the url has finished loading,
 *   shouldOverrideUrlLoading(WebView, String)  true when the app handles the navigation itself,
 *                                              false (the default) lets the web view load the url.
 * The stand-in WebView relays Android's own web view client calls to it.
 */
package com.tencent.smtt.sdk;

public class WebViewClient {

    public void onPageFinished(WebView view, String url) {
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
