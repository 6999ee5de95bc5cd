/*
 * Stand-in for the obfuscated WeChat SDK helper's sharing (com.kongzue.wechatsdkhelper.e).
 * A plain stand-in for the WeChat service, which is not rebuilt, written from the app's calls
 * (ShareDialog: new e.a_2(title, url, thumbnail), e.a(listener), e.a(activity, info) to a chat,
 * e.b(activity, info) to moments). No WeChat app is reachable here, so a share answers failed unless
 * a test has set shares to succeed (setTestShareSuccess). The answer goes to the listener set last
 * with e.a(listener), on the main thread.
 */
package com.kongzue.wechatsdkhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class e {
    private static boolean testShareSuccess = false;
    private static com.kongzue.wechatsdkhelper.a.c_2 listener;

    /** A web page to share: its title, url and thumbnail. */
    public static class a_2 {
        final String title;
        final String url;
        final Bitmap thumbnail;

        public a_2(String title, String url, Bitmap thumbnail) {
            this.title = title;
            this.url = url;
            this.thumbnail = thumbnail;
        }
    }

    /** Test hook: true makes later shares answer success; false (the default) failed. */
    public static void setTestShareSuccess(boolean success) {
        testShareSuccess = success;
    }

    /** Sets the listener that receives the result of the next shares. */
    public static void a(com.kongzue.wechatsdkhelper.a.c_2 resultListener) {
        listener = resultListener;
    }

    /** Shares to a WeChat chat. */
    public static void a(Context context, a_2 info) {
        share(info);
    }

    /** Shares to WeChat moments. */
    public static void b(Context context, a_2 info) {
        share(info);
    }

    private static void share(a_2 info) {
        final boolean success = testShareSuccess && info != null;
        final com.kongzue.wechatsdkhelper.a.c_2 target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) target.a(success);
            }
        });
    }
}
