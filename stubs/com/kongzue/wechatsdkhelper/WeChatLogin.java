/*
 * Stand-in for the obfuscated WeChat SDK helper's sign-in.
 * A plain stand-in for the WeChat service, which is not rebuilt, written from the app's calls
 * (LoginFragment: WeChatLogin.login(activity, listener)). No WeChat app is reachable here, so a sign-in answers
 * "not installed" (-1) unless a test has set the profile WeChat would return (setTestProfile).
 * The answer arrives on the main thread.
 */
package com.kongzue.wechatsdkhelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class WeChatLogin {
    private static final int ERROR_NOT_INSTALLED = -1;

    private static Map<String, String> testProfile;

    /** Test hook: later sign-ins succeed with this WeChat profile. */
    public static void setTestProfile(String openid, String nickname, String headimgurl, String sex) {
        Map<String, String> profile = new HashMap<>();
        profile.put("openid", openid);
        profile.put("nickname", nickname);
        profile.put("headimgurl", headimgurl);
        profile.put("sex", sex);
        testProfile = profile;
    }

    /** Test hook: later sign-ins answer "not installed" again (the default). */
    public static void clearTestProfile() {
        testProfile = null;
    }

    public static void login(Context context, final com.kongzue.wechatsdkhelper.listener.WeChatLoginListener listener) {
        final Map<String, String> profile = testProfile == null ? null : new HashMap<>(testProfile);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (profile == null) {
                    listener.onError(ERROR_NOT_INSTALLED);
                } else {
                    listener.onSuccess(profile);
                }
            }
        });
    }
}
