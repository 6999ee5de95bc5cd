/*
 * Stand-in for the obfuscated WeChat SDK helper's sharing.
 * A plain stand-in for the WeChat service, which is not rebuilt, written from the app's calls
 * (ShareDialog: new WeChatShare.ShareInfo(title, url, thumbnail), setShareListener(listener),
 * shareToChat(activity, info), shareToMoments(activity, info)). No WeChat app is reachable here, so a share answers failed unless
 * a test has set shares to succeed (setTestShareSuccess). The answer goes to the listener set last
 * with setShareListener(listener), on the main thread.
 */
package com.kongzue.wechatsdkhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class WeChatShare {
    private static boolean testShareSuccess = false;
    private static com.kongzue.wechatsdkhelper.listener.WeChatShareListener listener;

    /** A web page to share: its title, url and thumbnail. */
    public static class ShareInfo {
        final String title;
        final String url;
        final Bitmap thumbnail;

        public ShareInfo(String title, String url, Bitmap thumbnail) {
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
    public static void setShareListener(com.kongzue.wechatsdkhelper.listener.WeChatShareListener resultListener) {
        listener = resultListener;
    }

    /** Shares to a WeChat chat. */
    public static void shareToChat(Context context, ShareInfo info) {
        share(info);
    }

    /** Shares to WeChat moments. */
    public static void shareToMoments(Context context, ShareInfo info) {
        share(info);
    }

    /**
     * Chat and moments take the same path and the info goes unused, whereas WeChat posts the page
     * to the chosen place.
     */
    private static void share(ShareInfo info) {
        final boolean success = testShareSuccess && info != null;
        final com.kongzue.wechatsdkhelper.listener.WeChatShareListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) target.onResult(success);
            }
        });
    }
}
