/*
 * Stand-in for the Tencent X5 SDK's com.tencent.smtt.sdk.WebSettings, written from the app's calls
 * (MallDetailsActivity, WebActivity): setJavaScriptEnabled, setAppCacheEnabled, setCacheMode,
 * setDomStorageEnabled, setMixedContentMode. Each setting goes to the settings of the Android web view
 * inside the stand-in WebView.
 */
package com.tencent.smtt.sdk;

public class WebSettings {
    private final android.webkit.WebSettings settings;

    WebSettings(android.webkit.WebSettings settings) {
        this.settings = settings;
    }

    public void setJavaScriptEnabled(boolean enabled) {
        settings.setJavaScriptEnabled(enabled);
    }

    /**
     * The HTML5 application cache. Android's web view dropped it (the setter is gone from SDK 33 on),
     * so the call reaches it only on older systems that still have it; the HTTP cache follows
     * setCacheMode either way.
     */
    public void setAppCacheEnabled(boolean enabled) {
        try {
            android.webkit.WebSettings.class.getMethod("setAppCacheEnabled", boolean.class).invoke(settings, enabled);
        } catch (ReflectiveOperationException e) {
            // No application cache on this system.
        }
    }

    /** -1 = default, 1 = cache else network, 2 = no cache, 3 = cache only (Android's values). */
    public void setCacheMode(int mode) {
        settings.setCacheMode(mode);
    }

    public void setDomStorageEnabled(boolean enabled) {
        settings.setDomStorageEnabled(enabled);
    }

    /** 0 = always allow, 1 = never allow, 2 = compatibility mode (Android's values). */
    public void setMixedContentMode(int mode) {
        settings.setMixedContentMode(mode);
    }
}
