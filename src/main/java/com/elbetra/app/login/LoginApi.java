/*
 * Logs in with phone and password. A WaitDialog is shown before the request and dismissed first in
 * the handler, so every path clears it. Status 0 copies the data fields into the static UserCache,
 * sets accountType to 1, derives coachTypeStr, saves the cache and then calls
 * callback.onSuccess(null); any other status toasts the server msg. A reply that cannot be parsed,
 * or that throws while the cache is filled, ends in a generic toast, and the callback only ever
 * hears of success.
 */
package com.elbetra.app.login;

import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.usercache.UserCache;
import com.kongzue.a.a_2;
import com.kongzue.a.b.c_2;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.dialog.v2.WaitDialog;

import org.json.JSONObject;

public class LoginApi {

    public static void loginWithPassword(BaseActivity activity, String phone, String password, ResultCallback callback) {
        WaitDialog.show(activity, "登录中...");
        a_2
                .a(activity, "/api/Login/passLogin")
                .a("phone", phone)
                .a("password", password)
                .a(new c_2() {
                    @Override
                    public void a(String netResult, Exception error) {
                        WaitDialog.dismiss();
                        if (error == null) {
                            try {
                                JSONObject res = new JSONObject(netResult);
                                // getInt and getString throw when status or msg is missing, so
                                // such a reply goes to the catch branch even if it holds data.
                                int status = res.getInt("status");
                                String msg = res.getString("msg");
                                JSONObject data = res.optJSONObject("data");
                                if (status == 0) {
                                    UserCache.userId = data.optString("id");
                                    UserCache.token = data.optString("token");
                                    // userName is the phone the user typed, not a value from the
                                    // reply.
                                    UserCache.userName = phone;
                                    UserCache.userNick = data.optString("nickname");
                                    UserCache.photo = data.optString("photo");
                                    UserCache.phone = data.optString("phone");
                                    UserCache.sex = data.optString("sex");
                                    UserCache.role = data.optString("role");
                                    UserCache.points = data.optString("point");
                                    UserCache.status = data.optString("status");
                                    UserCache.coachName = data.optString("coach_name");
                                    UserCache.coachRole = data.optString("coach_role");
                                    UserCache.coachType = data.optString("coach_type");
                                    UserCache.code = data.optString("code");
                                    UserCache.accountType = 1;
                                    // coachTypeStr comes from coach_type and coach_role: type "1"
                                    // with role "2" picks the second title of the first switch,
                                    // type "2" with role "3" the third of the second. Any other
                                    // pair leaves coachTypeStr unchanged, so a title from an
                                    // earlier login can remain.
                                    if (UserCache.coachType.equals("1")) {
                                        switch (UserCache.coachRole) {
                                            case "1":
                                                UserCache.coachTypeStr = "县总教练";
                                                break;
                                            case "2":
                                                UserCache.coachTypeStr = "乡总教练";
                                                break;
                                            case "3":
                                                UserCache.coachTypeStr = "村教练";
                                                break;
                                        }
                                    } else if (UserCache.coachType.equals("2")) {
                                        switch (UserCache.coachRole) {
                                            case "1":
                                                UserCache.coachTypeStr = "团长";
                                                break;
                                            case "2":
                                                UserCache.coachTypeStr = "营长";
                                                break;
                                            case "3":
                                                UserCache.coachTypeStr = "连长";
                                                break;
                                        }
                                    }
                                    // Saving comes before onSuccess, so when the callback runs the
                                    // token and profile are already in UserCache and stored.
                                    UserCache.saveToPrefs(activity);
                                    callback.onSuccess(null);
                                } else {
                                    activity.toast(msg);
                                }
                            } catch (Exception e) {
                                activity.toast("登录错误，请稍候再试");
                            }
                        } else {
                            activity.toast("登录失败，请稍候再试");
                        }
                    }
                }).a();
    }
}
