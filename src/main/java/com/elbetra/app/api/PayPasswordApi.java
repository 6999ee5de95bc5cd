/*
 * Sends a new payment password together with a verification code and the cached token and phone,
 * then reports the outcome. A zero status calls the callback with null, and any other status shows
 * the server message in a tip. A request error shows a network-error tip, and the callback is not
 * called on failure.
 */
package com.elbetra.app.api;

import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.usercache.UserCache;
import com.kongzue.a.a_2;
import com.kongzue.a.b.c_2;
import com.kongzue.a.c.d;
import com.kongzue.a.c.e;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.dialog.v2.TipDialog;

public class PayPasswordApi {
    public static void setPayPassword(BaseActivity activity, String newPassword, String code, ResultCallback callback) {
        a_2.a(activity, "/api/Setting/setPassword")
                .a("token", UserCache.token)
                .a("mobile", UserCache.phone)
                .a("code", code)
                .a("pay_password", newPassword)
                .a(new c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        if (error == null) {
                            d json = e.b(result);
                            int status = json.b("status");
                            // Zero is the only success status; there is no payload, so onSuccess
                            // receives null.
                            if (status == 0) {
                                //认证通过
                                callback.onSuccess(null);
                            } else {
                                TipDialog.show(activity, json.a("msg"), 0);
                            }
                        } else {
                            TipDialog.show(activity, "网络错误，请稍候重试", 1);
                        }
                    }
                }).a();
    }
}
