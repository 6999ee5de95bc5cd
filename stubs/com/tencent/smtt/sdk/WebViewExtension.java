/*
 * Stand-in for the type of the Tencent X5 SDK's extension object, written from MallDetailsActivity's
 * call webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", bundle). The extension
 * exists only with the X5 core; the stand-in WebView runs on Android's own web view core, so
 * getX5WebViewExtension() answers null, as X5 does when it falls back to the system core (the caller
 * guards the call with try/catch).
 */
package com.tencent.smtt.sdk;

import android.os.Bundle;

public interface WebViewExtension {
    Object invokeMiscMethod(String method, Bundle args);
}
