/*
 * Runs the WeChat sign-in flow. checkRegistered asks whether openId is registered: a regist value
 * of 0 jumps to BindPhoneActivity, any other value chains straight into loginWithWechat.
 * registerWithWechat sends the nickname, headimgurl, sex and openid read from the "wechat"
 * preferences together with phone, code and invitation_code. Register and login both fill
 * UserCache with accountType 2 and save it; register then calls its callback, while login switches
 * MainActivity to its me tab when an instance exists.
 */
package com.elbetra.app.login;

import com.elbetra.app.App;
import com.elbetra.app.R;
import com.elbetra.app.activity.MainActivity;
import com.elbetra.app.activity.login.BindPhoneActivity;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.usercache.UserCache;
import com.kongzue.a.a_2;
import com.kongzue.a.b.c_2;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.util.Preferences;
import com.kongzue.dialog.v2.Notification;
import com.kongzue.dialog.v2.WaitDialog;

import org.json.JSONObject;

public class WechatApi {

    /**
     * Takes no callback; its outcome is a jump, a chained login or a failure Notification. It
     * dismisses the WaitDialog only on the bind-phone path and on failures.
     */
    public static void checkRegistered(BaseActivity activity, String openId) {
        a_2
                .a(activity, "/Api/Login/checkRegist")
                .a("openid", openId)
                .a(new c_2() {
                    @Override
                    public void a(String netResult, Exception error) {
                        if (error == null) {
                            try {
                                JSONObject res = new JSONObject(netResult);
                                // getJSONObject and getInt throw when data or regist is missing,
                                // and the catch treats that as a failed login.
                                JSONObject data = res.getJSONObject("data");
                                int registerd = data.getInt("regist");
                                // Only 0 counts as unregistered; any other number, such as 1, goes
                                // on to the login request.
                                if (registerd == 0) {
                                    WaitDialog.dismiss();
                                    activity.jump(BindPhoneActivity.class);
                                    activity.setJumpAnimation(R.anim.fade, R.anim.hold);
                                } else {
                                    // The WaitDialog is left open here so it covers the follow-up
                                    // login request, whose handler dismisses it.
                                    loginWithWechat(activity, openId);
                                }
                            } catch (Exception e) {
                                WaitDialog.dismiss();
                                if (App.debugMode) {
                                    e.printStackTrace();
                                }
                                Notification.show(activity, 0, "登录失败", 3);
                            }
                        } else {
                            WaitDialog.dismiss();
                            if (App.debugMode) {
                                error.printStackTrace();
                            }
                            Notification.show(activity, 0, "登录失败", 3);
                        }
                    }
                }).a();
    }

    /**
     * phone, code and invitation_code come from the caller, while the profile fields and openid
     * are read from the "wechat" preferences, so they must be stored there before this runs.
     */
    public static void registerWithWechat(BaseActivity activity, String phone, String code, String invitation_code, ResultCallback callback) {
        String nickname = Preferences.getInstance().getString(activity, "wechat", "nickname");
        String headImage = Preferences.getInstance().getString(activity, "wechat", "headimgurl");
        String sex = Preferences.getInstance().getString(activity, "wechat", "sex");
        String openid = Preferences.getInstance().getString(activity, "wechat", "openid");
        // Shown here and dismissed first in the handler, so every reply path clears the dialog.
        WaitDialog.show(activity, "注册中...");
        a_2
                .a(activity, "/Api/Login/wxRegist")
                .a("nickname", nickname)
                .a("photo", headImage)
                .a("sex", sex)
                .a("openid", openid)
                .a("phone", phone)
                .a("code", code)
                .a("invitation_code", invitation_code)
                .a(new c_2() {
                    @Override
                    public void a(String netResult, Exception error) {
                        WaitDialog.dismiss();
                        if (error == null) {
                            try {
                                JSONObject res = new JSONObject(netResult);
                                int status = res.getInt("status");
                                String msg = res.getString("msg");
                                // data may be missing when status is nonzero; such a reply shows
                                // the server msg.
                                JSONObject data = res.optJSONObject("data");
                                if (status == 0) {
                                    //存储用户信息
                                    activity.toast("注册成功");
                                    UserCache.userId = data.optString("id");
                                    UserCache.userNick = data.optString("nickname");
                                    UserCache.photo = data.optString("photo");
                                    UserCache.phone = data.optString("phone");
                                    UserCache.sex = data.optString("sex");
                                    // Unlike the password login, both WeChat paths fill userKind
                                    // from type and do not touch userName or the coach fields, so
                                    // those keep whatever values they had.
                                    UserCache.userKind = data.optString("type");
                                    UserCache.points = data.optString("point");
                                    UserCache.status = data.optString("status");
                                    UserCache.token = data.optString("token");
                                    // accountType is 2 on both WeChat paths and 1 after the
                                    // password login.
                                    UserCache.accountType = 2;
                                    UserCache.saveToPrefs(activity);
                                    // The callback runs only on status 0 and only after the cache
                                    // is saved; every failure ends in a toast or Notification
                                    // instead.
                                    callback.onSuccess(null);
                                } else {
                                    activity.toast(msg);
                                }
                            } catch (Exception e) {
                                if (App.debugMode) {
                                    e.printStackTrace();
                                }
                                Notification.show(activity, 0, "注册失败", 3);
                            }
                        } else {
                            if (App.debugMode) {
                                error.printStackTrace();
                            }
                            Notification.show(activity, 0, "注册失败", 3);
                        }
                    }
                }).a();
    }

    /**
     * Called directly and from checkRegistered; it takes no callback, and on success its only
     * actions beyond the toast and saving UserCache are the tab switch below.
     */
    public static void loginWithWechat(BaseActivity activity, String openId) {
        a_2
                .a(activity, "/api/Login/wxLogin")
                .a("openid", openId)
                .a(new c_2() {
                    @Override
                    public void a(String netResult, Exception error) {
                        // This dismiss also closes the dialog checkRegistered left open when it
                        // chained here.
                        WaitDialog.dismiss();
                        if (error == null) {
                            try {
                                JSONObject res = new JSONObject(netResult);
                                int status = res.getInt("status");
                                String msg = res.getString("msg");
                                JSONObject data = res.optJSONObject("data");
                                if (status == 0) {
                                    activity.toast("登录成功");
                                    UserCache.userId = data.optString("id");
                                    UserCache.userNick = data.optString("nickname");
                                    UserCache.photo = data.optString("photo");
                                    UserCache.phone = data.optString("phone");
                                    UserCache.sex = data.optString("sex");
                                    UserCache.userKind = data.optString("type");
                                    UserCache.points = data.optString("point");
                                    UserCache.status = data.optString("status");
                                    UserCache.token = data.optString("token");
                                    UserCache.accountType = 2;
                                    UserCache.saveToPrefs(activity);
                                    // The null check skips the tab switch when getInstance()
                                    // returns null, so login still completes with the cache saved.
                                    if (MainActivity.getInstance() != null) {
                                        MainActivity.getInstance().showMeTab();
                                    }
                                } else {
                                    activity.toast(msg);
                                }
                            } catch (Exception e) {
                                if (App.debugMode) {
                                    e.printStackTrace();
                                }
                                Notification.show(activity, 0, "登录失败", 3);
                            }
                        } else {
                            WaitDialog.dismiss();
                            if (App.debugMode) {
                                error.printStackTrace();
                            }
                            Notification.show(activity, 0, "登录失败", 3);
                        }
                    }
                }).a();
    }
}
