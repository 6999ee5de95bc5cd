/*
 * Stand-in for the obfuscated version-update library's version info.
 * A plain stand-in for an update service that is not rebuilt, written from the app's calls
 * (AppUpdater: new VersionInfo(info, versionName, url), getInfo() the change notes, getVersionName()
 * the version name; the UpdateDownloader reads the url).
 */
package com.kongzue.update;

public class VersionInfo {
    private final String info;
    private final String versionName;
    final String url;

    public VersionInfo(String info, String versionName, String url) {
        this.info = info;
        this.versionName = versionName;
        this.url = url;
    }

    /** What the new version changes. */
    public String getInfo() {
        return info;
    }

    /** The new version's name, e.g. "2.1.3". */
    public String getVersionName() {
        return versionName;
    }
}
