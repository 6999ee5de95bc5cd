/*
 * Wraps the cash endpoints for binding, listing and deleting bank cards and for loading withdrawal
 * info. Each method sends UserCache.token plus its own fields and handles the reply in an
 * anonymous c_2 handler. That handler reads "status" and "msg" from the reply: status 0 passes
 * data (or null) to the caller's callback, while any other status or a transport error shows a
 * TipDialog instead. The handlers dismiss WaitDialog but no method here shows one, so any wait
 * dialog they close was opened outside this class. loadBanks and loadCashInfo also finish the
 * activity once their failure tip is dismissed, so a screen that cannot load its data closes
 * itself.
 */
package com.elbetra.app.cash;

import android.app.Dialog;

import com.elbetra.app.callback.ListLoadCallback;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.usercache.UserCache;
import com.kongzue.a.a_2;
import com.kongzue.a.b.c_2;
import com.kongzue.a.c.d;
import com.kongzue.a.c.e;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.dialog.listener.DialogLifeCycleListener;
import com.kongzue.dialog.v2.TipDialog;
import com.kongzue.dialog.v2.WaitDialog;

public class BankApi {
    
    /**
     * Sends bankId as bank_id, cardNumber as bankcard_number and userName as account_name. On
     * success the callback gets null and no data. On failure only a tip is shown and the callback
     * is never called, so the caller hears about success only.
     */
    public static void bindBank(BaseActivity activity, int bankId, String userName, String cardNumber, ResultCallback callback){
        a_2.a(activity, "/api/Cash/bindBank")
                .a("token", UserCache.token)
                .a("bank_id", bankId)
                .a("bankcard_number", cardNumber)
                .a("account_name", userName)
                .a(new c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        // Dismissed before any branch, so the wait dialog closes on success, on a
                        // server rejection and on a transport error alike.
                        WaitDialog.dismiss();
                        if(error == null){
                            d json = e.b(result);
                            String msg = json.a("msg");
                            // Any status other than 0 counts as a rejection, and the server's msg
                            // is shown as the tip text.
                            int code = json.b("status");
                            if(code == 0){
                                callback.onSuccess(null);
                            } else {
                                WaitDialog.dismiss();
                                TipDialog.show(activity, msg, 0);
                            }
                        } else {
                            // With a non-null error there is no reply body to read msg from, so a
                            // fixed retry message is shown instead.
                            TipDialog.show(activity, "设置失败，请稍候重试", 0);
                        }
                    }
                })
                .a();
    }

    /**
     * The "data" value is checked as one d object, not split into items. If it is empty the caller
     * gets onEmpty; otherwise the whole object goes to onLoaded.
     */
    public static void loadBanks(BaseActivity activity, ListLoadCallback<d> callback){
        a_2.a(activity, "/api/Cash/myBank")
                .a("token", UserCache.token)
                .a(new c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        WaitDialog.dismiss();
                        if(error == null){
                            d resultJson = e.b(result);
                            String msg = resultJson.a("msg");
                            int code = resultJson.b("status");
                            if(code == 0){
                                d json = resultJson.e("data");
                                if(json.isEmpty()){
                                    callback.onEmpty();
                                } else {
                                    callback.onLoaded(json);
                                }
                            } else {
                                // onCreate and onShow stay empty because the listener interface
                                // requires them. Only onDismiss acts, closing the screen once the
                                // user has seen the server's message.
                                TipDialog.show(activity, msg, 0).setDialogLifeCycleListener(new DialogLifeCycleListener() {
                                    @Override
                                    public void onCreate(Dialog dialog) {

                                    }

                                    @Override
                                    public void onShow(Dialog dialog) {

                                    }

                                    @Override
                                    public void onDismiss() {
                                        activity.finish();
                                    }
                                });
                            }
                        } else {
                            // A transport error closes the screen in the same way, after a fixed
                            // message in place of the server's msg.
                            TipDialog.show(activity, "加载失败，请稍候重试", 0).setDialogLifeCycleListener(new DialogLifeCycleListener() {
                                @Override
                                public void onCreate(Dialog dialog) {

                                }

                                @Override
                                public void onShow(Dialog dialog) {

                                }

                                @Override
                                public void onDismiss() {
                                    activity.finish();
                                }
                            });
                        }
                    }
                })
                .a();
    }

    /**
     * On success this method does not dismiss WaitDialog; only each failure branch does, right
     * before its tip. The result type is written fully qualified because the simple name c_2 is
     * already taken by the imported reply handler.
     */
    public static void loadCashInfo(BaseActivity activity, ResultCallback<com.kongzue.a.c.c_2> callback){
        a_2.a(activity, "/api/Cash/index")
                .a("token", UserCache.token)
                .a(new c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        if(error == null){
                            d resultJson = e.b(result);
                            String msg = resultJson.a("msg");
                            int code = resultJson.b("status");
                            if(code == 0){
                                com.kongzue.a.c.c_2 json = resultJson.d("data");
                                // A status-0 reply whose data is empty is handled as a failure:
                                // the server's msg is shown and the activity finishes on dismiss,
                                // and the callback is not called.
                                if(json.isEmpty()){
                                    WaitDialog.dismiss();
                                    TipDialog.show(activity, msg, 0).setDialogLifeCycleListener(new DialogLifeCycleListener() {
                                        @Override
                                        public void onCreate(Dialog dialog) {

                                        }

                                        @Override
                                        public void onShow(Dialog dialog) {

                                        }

                                        @Override
                                        public void onDismiss() {
                                            activity.finish();
                                        }
                                    });
                                } else {
                                    callback.onSuccess(json);
                                }
                            } else {
                                // A non-zero status takes the same dismiss, tip and finish path as
                                // empty data.
                                WaitDialog.dismiss();
                                TipDialog.show(activity, msg, 0).setDialogLifeCycleListener(new DialogLifeCycleListener() {
                                    @Override
                                    public void onCreate(Dialog dialog) {

                                    }

                                    @Override
                                    public void onShow(Dialog dialog) {

                                    }

                                    @Override
                                    public void onDismiss() {
                                        activity.finish();
                                    }
                                });
                            }
                        } else {
                            WaitDialog.dismiss();
                            TipDialog.show(activity, "加载失败，请稍候重试", 0).setDialogLifeCycleListener(new DialogLifeCycleListener() {
                                @Override
                                public void onCreate(Dialog dialog) {

                                }

                                @Override
                                public void onShow(Dialog dialog) {

                                }

                                @Override
                                public void onDismiss() {
                                    activity.finish();
                                }
                            });
                        }
                    }
                })
                .a();
    }

    /**
     * Reply handling matches bindBank: null to onSuccess on status 0, a tip otherwise. Only the
     * token goes with the request.
     */
    public static void deleteBank(BaseActivity activity, ResultCallback callback){
        a_2.a(activity, "/api/Cash/delBank")
                .a("token", UserCache.token)
                .a(new c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        WaitDialog.dismiss();
                        if(error == null){
                            d json = e.b(result);
                            String msg = json.a("msg");
                            int code = json.b("status");
                            if(code == 0){
                                callback.onSuccess(null);
                            } else {
                                WaitDialog.dismiss();
                                TipDialog.show(activity, msg, 0);
                            }
                        } else {
                            // The same fixed retry text as bindBank is shown when the request
                            // itself fails.
                            TipDialog.show(activity, "设置失败，请稍候重试", 0);
                        }
                    }
                })
                .a();
    }
    
}
