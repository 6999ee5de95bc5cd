/*
 * Stand-in for the Tencent X5 SDK's com.tencent.smtt.sdk.WebView, written from the app's calls
 * (activity_mall_details and WebActivity layouts by class name, MallDetailsActivity, WebActivity):
 *   loadUrl(String), getSettings() (X5 WebSettings), setWebViewClient(X5 WebViewClient),
 *   addJavascriptInterface(Object, String), getX5WebViewExtension().
 * It is a FrameLayout holding Android's own android.webkit.WebView, which does the work; the X5
 * client gets the page-finished and url-loading calls of the inner web view with this view.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {
    private final android.webkit.WebView webView;
    private final WebSettings settings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new android.webkit.WebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        settings = new WebSettings(webView.getSettings());
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void setWebViewClient(final WebViewClient client) {
        if (client == null) {
            webView.setWebViewClient(new android.webkit.WebViewClient());
            return;
        }
        // Only the page-finished and url-loading calls reach the X5 client in this stub; the X5
        // client also receives page-started, error and other calls.
        webView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }
        });
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    /** Null: the X5 core and its extension are absent; Android's web view core is in use. */
    public WebViewExtension getX5WebViewExtension() {
        return null;
    }
}
