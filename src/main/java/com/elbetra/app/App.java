package com.elbetra.app;

import android.app.Application;

import com.elbetra.app.usercache.UserCache;

/**
 * The application: points the HTTP library at the server and restores the saved login before any
 * screen opens.
 */
public class App extends Application {

    /**
     * Root of the server every request and page is addressed to; set from R.string.base_url in
     * onCreate.
     */
    public static String baseUrl;

    /**
     * Debug builds print stack traces and label the version "Build".
     */
    public static boolean debugMode = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Read before setBaseUrl and the login restore, so every later request uses this root.
        // Until onCreate has run, the static field is null.
        baseUrl = getString(R.string.base_url);
        // Relative urls such as "/api/..." are resolved against this root by the HTTP library.
        com.kongzue.a.a_2.setBaseUrl(baseUrl);
        // A login saved by an earlier run is restored, so the app opens logged in.
        UserCache.loadFromPrefs(this);
    }
}
