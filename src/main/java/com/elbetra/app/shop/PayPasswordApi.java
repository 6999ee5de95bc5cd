/*
 * Asks whether the user identified by UserCache.token has a payment password set and passes the
 * answer to resultCallback as a Boolean. Every reply first calls WaitDialog.dismiss, which closes
 * a wait dialog shown before the call even when the call fails. An is_set of 0 means false and any
 * other value means true. A non-zero status shows the server's msg in a TipDialog and never calls
 * back.
 */
package com.elbetra.app.shop;

import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.usercache.UserCache;
import com.kongzue.a.c.d;
import com.kongzue.a.c.e;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.dialog.v2.TipDialog;
import com.kongzue.dialog.v2.WaitDialog;

public class PayPasswordApi {

    public static void checkPayPasswordSet(BaseActivity activity, ResultCallback<Boolean> resultCallback) {
        com.kongzue.a.a_2.a(activity, "/api/Setting/checkSetPassword")
                .a("token", UserCache.token)
                .a(new com.kongzue.a.b.c_2() {
                    @Override
                    public void a(String data, Exception error) {
                        WaitDialog.dismiss();
                        if (error == null) {
                            d json = e.b(data);
                            int status = json.b("status");
                            if (status == 0) {
                                d datas = json.e("data");
                                int isSet = datas.b("is_set");
                                resultCallback.onSuccess(isSet != 0);
                            } else {
                                TipDialog.show(activity, json.a("msg"));
                            }
                        }
                    }
                })
                .a();
    }
}
