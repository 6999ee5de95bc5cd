/*
 * Stand-in for the obfuscated WeChat SDK helper's sign-in listener.
 * A plain stand-in for the WeChat service, which is not rebuilt, written from the app's calls
 * (LoginFragment implements the three methods).
 */
package com.kongzue.wechatsdkhelper.listener;

import java.util.Map;

public interface WeChatLoginListener {
    /** The user cancelled the sign-in. */
    void onCancel();

    /** The sign-in failed; -1 means WeChat is not installed. */
    void onError(int errorStatus);

    /** The signed-in user's profile: openid, nickname, sex, headimgurl and any other field WeChat gave. */
    void onSuccess(Map<String, String> userInfo);
}
