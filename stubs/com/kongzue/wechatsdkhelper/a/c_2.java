/*
 * Stand-in for the obfuscated WeChat SDK helper's share listener (com.kongzue.wechatsdkhelper.a.c_2).
 * A plain stand-in for the WeChat service, which is not rebuilt, written from the app's calls
 * (ShareDialog implements a(boolean)).
 */
package com.kongzue.wechatsdkhelper.a;

public interface c_2 {
    /** true when the share was sent, false when it failed or was cancelled. */
    void a(boolean success);
}
