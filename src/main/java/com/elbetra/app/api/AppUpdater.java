/*
 * Checks a server for a newer build and, when the reported version code is above the hard-coded
 * 64, asks the user in a two-button dialog whether to get it. checkUpdateFromServer reads the
 * version fields from a nested data object and downloads in-app through UpdateDownloader.
 * checkUpdateFromFir reads them from the top level of another endpoint's reply and opens the link
 * through the activity. The two methods share no state and can be called independently. On a
 * request error both stay silent apart from printing the stack trace in debug mode.
 */
package com.elbetra.app.api;

import android.content.DialogInterface;

import com.kongzue.a.a_2;
import com.kongzue.a.b.c_2;
import com.kongzue.a.c.d;
import com.kongzue.a.c.e;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.dialog.v2.SelectDialog;
import com.kongzue.update.UpdateDownloader;
import com.kongzue.update.VersionInfo;

public class AppUpdater {
    public static void checkUpdateFromServer(BaseActivity activity) {
        a_2.a(activity, "/api/Home/download")
                .a(new c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        // A non-null error ends the check; outside debug mode the failure leaves
                        // no trace.
                        if (error == null) {
                            d json = e.b(result);
                            // A null reply object gives null data, so a null or empty data object
                            // ends the check without a dialog.
                            d data = json == null ? null : json.e("data");
                            if (data != null && !data.isEmpty()) {
                                int versionCode = data.b("version_code");
                                String versionName = data.a("version");
                                String url = data.a("downloadurl");
                                String info = data.a("info");
                                // 与当前版本号 64 比较
                                if (64 < versionCode) {
                                    // Reached only above 64: a server code of 65 offers the
                                    // update, while 64 or lower ends silently.
                                    final VersionInfo updateInfo = new VersionInfo(info, versionName, url);
                                    // Created before the dialog so the download handler can
                                    // capture it as a final local.
                                    final UpdateDownloader downloader = new UpdateDownloader(activity, "com.elbetra.app");
                                    SelectDialog.show(activity, "检查到更新（" + updateInfo.getVersionName() + "）", updateInfo.getInfo(), "直接下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only the positive button acts; the cancel handler
                                            // takes no action.
                                            downloader.download(updateInfo);
                                        }
                                    }, "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
    
                                        }
                                    });
                                }
                            }
                        } else if (BaseActivity.isDebugMode()) {
                            error.printStackTrace();
                        }
                    }
                }).b();
    }
    
    public static void checkUpdateFromFir(BaseActivity activity) {
        a_2.a(activity, "http://api.fir.im/apps/latest/com.elbetra.app")
                .a("api_token", "YOUR_FIR_API_TOKEN")
                .a(new c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        if (error == null) {
                            d object = e.b(result);
                            if (object != null) {
                                // Here the fields come from the top-level object, and the numeric
                                // version field plays the role of version_code.
                                int versionCode = object.b("version");
                                String versionName = object.a("versionShort");
                                final String url = object.a("update_url");
                                String info = object.a("changelog");
                                
                                // 与当前版本号 64 比较
                                if (64 < versionCode) {
                                    // Same 64 threshold as checkUpdateFromServer; both must change
                                    // together when the version code rises.
                                    SelectDialog.show(activity, "检查到更新（" + versionName + "）", info, "直接下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // This variant opens update_url through the activity
                                            // rather than downloading in-app.
                                            activity.openUrl(url);
                                        }
                                    }, "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        
                                        }
                                    });
                                }
                            }
                        } else if (BaseActivity.isDebugMode()) {
                            error.printStackTrace();
                        }
                    }
                }).b();
    }
}
