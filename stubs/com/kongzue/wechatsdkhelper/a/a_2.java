/*
 * Stand-in for the obfuscated WeChat SDK helper's sign-in listener (com.kongzue.wechatsdkhelper.a.a_2).
 * A plain stand-in for the WeChat service, which is not rebuilt, written from the app's calls
 * (LoginFragment implements the three methods).
 */
package com.kongzue.wechatsdkhelper.a;

import java.util.Map;

public interface a_2 {
    /** The user cancelled the sign-in. */
    void a();

    /** The sign-in failed; -1 means WeChat is not installed. */
    void a(int errorStatus);

    /** The signed-in user's profile: openid, nickname, sex, headimgurl and any other field WeChat gave. */
    void a(Map<String, String> userInfo);
}
