/*
 * Asks the server to send an SMS code to phone and reports the result itself, with no callback.
 * Status 0 gives a success toast and any other status toasts the server msg; a network error and
 * an unreadable reply both end in the same Notification, with stack traces printed only when
 * App.debugMode is set.
 */
package com.elbetra.app.login;

import com.elbetra.app.App;
import com.kongzue.a.a_2;
import com.kongzue.a.b.c_2;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.dialog.v2.Notification;
import com.kongzue.dialog.v2.WaitDialog;

import org.json.JSONObject;

public class SmsApi {
    /**
     * A wait dialog that the caller shows is dismissed on every answer.
     */
    public static void sendSms(BaseActivity activity, String phone) {
        a_2
                .a(activity, "/api/Login/sendsms")
                .a("phone", phone)
                .a(new c_2() {
                    @Override
                    public void a(String netResult, Exception error) {
                        WaitDialog.dismiss();
                        if (error == null) {
                            try {
                                JSONObject res = new JSONObject(netResult);
                                // getInt and getString throw when status or msg is absent, so such
                                // a reply is reported like a network failure.
                                int status = res.getInt("status");
                                String msg = res.getString("msg");
                                if (status == 0) {
                                    activity.toast("发送验证码成功");
                                } else {
                                    activity.toast(msg);
                                }
                            } catch (Exception e) {
                                if (App.debugMode) {
                                    e.printStackTrace();
                                }
                                Notification.show(activity, 0, "发送验证码失败", 3);
                            }
                        } else {
                            if (App.debugMode) {
                                error.printStackTrace();
                            }
                            Notification.show(activity, 0, "发送验证码失败", 3);
                        }
                    }
                }).a();
    }
}
