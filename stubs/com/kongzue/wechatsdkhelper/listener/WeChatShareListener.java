/*
 * Stand-in for the obfuscated WeChat SDK helper's share listener.
 * A plain stand-in for the WeChat service, which is not rebuilt, written from the app's calls
 * (ShareDialog implements onResult(boolean)).
 */
package com.kongzue.wechatsdkhelper.listener;

public interface WeChatShareListener {
    /** true when the share was sent, false when it failed or was cancelled. */
    void onResult(boolean success);
}
