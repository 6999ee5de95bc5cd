/*
 * Stand-in for the obfuscated WeChat SDK helper's sign-in (com.kongzue.wechatsdkhelper.c_2).
 * A plain stand-in for the WeChat service, which is not rebuilt, written from the app's calls
 * (LoginFragment: c_2.a(activity, listener)). No WeChat app is reachable here, so a sign-in answers
 * "not installed" (-1) unless a test has set the profile WeChat would return (setTestProfile).
 * The answer arrives on the main thread.
 */
package com.kongzue.wechatsdkhelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class c_2 {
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

    public static void a(Context context, final com.kongzue.wechatsdkhelper.a.a_2 listener) {
        final Map<String, String> profile = testProfile == null ? null : new HashMap<>(testProfile);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (profile == null) {
                    listener.a(ERROR_NOT_INSTALLED);
                } else {
                    listener.a(profile);
                }
            }
        });
    }
}
