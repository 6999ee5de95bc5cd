/*
 * Stand-in for the obfuscated version-update library's version info (com.kongzue.b.a_2).
 * A plain stand-in for an update service that is not rebuilt, written from the app's calls
 * (AppUpdater: new a_2(info, versionName, url), a() the change notes, b() the version name; the
 * downloader b_2 reads the url).
 */
package com.kongzue.b;

public class a_2 {
    private final String info;
    private final String versionName;
    final String url;

    public a_2(String info, String versionName, String url) {
        this.info = info;
        this.versionName = versionName;
        this.url = url;
    }

    /** What the new version changes. */
    public String a() {
        return info;
    }

    /** The new version's name, e.g. "2.1.3". */
    public String b() {
        return versionName;
    }
}
