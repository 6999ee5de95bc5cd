package com.elbetra.app.api;

import android.content.DialogInterface;

import com.kongzue.a.a_2;
import com.kongzue.a.b.c_2;
import com.kongzue.a.c.d;
import com.kongzue.a.c.e;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.dialog.v2.SelectDialog;

public class AppUpdater {
    public static void checkUpdateFromServer(BaseActivity activity) {
        a_2.a(activity, "/api/Home/download")
                .a(new c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        if (error == null) {
                            d json = e.b(result);
                            d data = json == null ? null : json.e("data");
                            if (data != null && !data.isEmpty()) {
                                int versionCode = data.b("version_code");
                                String versionName = data.a("version");
                                String url = data.a("downloadurl");
                                String info = data.a("info");
                                // 与当前版本号 64 比较
                                if (64 < versionCode) {
                                    final com.kongzue.b.a_2 updateInfo = new com.kongzue.b.a_2(info, versionName, url);
                                    final com.kongzue.b.b_2 downloader = new com.kongzue.b.b_2(activity, "com.elbetra.app");
                                    SelectDialog.show(activity, "检查到更新（" + updateInfo.b() + "）", updateInfo.a(), "直接下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            downloader.a(updateInfo);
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
                                int versionCode = object.b("version");
                                String versionName = object.a("versionShort");
                                final String url = object.a("update_url");
                                String info = object.a("changelog");
                                
                                // 与当前版本号 64 比较
                                if (64 < versionCode) {
                                    SelectDialog.show(activity, "检查到更新（" + versionName + "）", info, "直接下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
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
