/*
 * Calls the address endpoints: each static method names one /api/Address path, adds
 * UserCache.token and its own fields, and attaches an anonymous c_2 handler whose a(netResult,
 * error) decides what the user sees. With a null error the reply goes through e.b, and most
 * methods then treat a status of 0 as success and show the server msg otherwise, while a non-null
 * error gets a fixed message. The three loaders report to a ListLoadCallback, set-default and
 * delete tell their ResultCallback only of success, and add and update take no callback but finish
 * the activity after a success tip.
 */
package com.elbetra.app.address;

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

public class AddressApi {

    /**
     * Marks addressId as the default address. callback.onSuccess(null) runs only for status 0;
     * server and network failures are shown here as tips and never reach the callback.
     */
    public static void setDefaultAddress(BaseActivity activity, int addressId, ResultCallback callback) {
        a_2
                .a(activity, "/api/Address/setDefault")
                .a("token", UserCache.token)
                .a("id", addressId)
                .a(new c_2() {
                    @Override
                    public void a(String netResult, Exception error) {
                        if (error == null) {
                            d result = e.b(netResult);
                            if (result.b("status") == 0) {
                                callback.onSuccess(null);
                            } else {
                                TipDialog.show(activity, result.a("msg"), 0);
                            }
                        } else {
                            TipDialog.show(activity, "请检查网络", 1);
                        }
                    }
                }).a();
    }

    /**
     * Loads the address index. No status check is made: any reply for which e.b returns non-null
     * goes to the data branch, where an empty data value goes to onEmpty and anything else to
     * onLoaded.
     */
    public static void loadAddressIndex(BaseActivity activity, ListLoadCallback callback) {
        a_2
                .a(activity, "/api/Address/index")
                .a("token", UserCache.token)
                .a(new c_2() {
                    @Override
                    public void a(String netResult, Exception error) {
                        if (error == null) {
                            d result = e.b(netResult);
                            if (result != null) {
                                if (result.e("data").isEmpty()) {
                                    callback.onEmpty();
                                } else {
                                    callback.onLoaded(result.e("data"));
                                }
                            } else {
                                // A null result from e.b is the only reply-level failure here, and
                                // its onError text is fixed rather than taken from the reply.
                                callback.onError("加载失败");
                            }
                        } else {
                            callback.onError("网络错误，请稍候重试");
                        }
                    }
                }).a();
    }

    /**
     * Loads region entries, optionally under a parent. pid is sent only when pregionId is
     * non-null: loadRegions(a, null, cb) sends just the token, while loadRegions(a, "12", cb) also
     * sends pid=12.
     */
    public static void loadRegions(BaseActivity activity, String pregionId, ListLoadCallback callback) {
        // The chain is kept in netUtils so the optional pid can be added before the handler is
        // attached.
        a_2 netUtils = a_2
                .a(activity, "/api/Address/getAddress")
                .a("token", UserCache.token);
        if (pregionId != null) {
            netUtils.a("pid", pregionId);
        }
        netUtils.a(new c_2() {
            @Override
            public void a(String netResult, Exception error) {
                if (error == null) {
                    d result = e.b(netResult);
                    // Unlike the other two loaders, a non-zero status here goes to onError with
                    // the server msg, and onEmpty is never called, so an empty data value still
                    // reaches onLoaded.
                    if (result.b("status") == 0) {
                        // The type is written in full because the simple name c_2 in this file
                        // already means the imported com.kongzue.a.b.c_2 handler type.
                        com.kongzue.a.c.c_2 values = result.d("data");
                        callback.onLoaded(values);
                    } else {
                        callback.onError(result.a("msg"));
                    }
                } else {
                    callback.onError("加载失败，请稍候重试");
                }
            }
        }).a();
    }

    /**
     * Adds an address from the given fields, with is_default passed through as the caller's
     * string. There is no callback: success shows a tip and closes the activity, so the calling
     * screen ends itself.
     */
    public static void addAddress(BaseActivity activity, String consigner, String mobile, String province, String city, String district, String addressDetail, String is_default) {
        a_2
                .a(activity, "/api/Address/add")
                .a("token", UserCache.token)
                .a("consigner", consigner)
                .a("mobile", mobile)
                .a("province", province)
                .a("city", city)
                .a("district", district)
                .a("address", addressDetail)
                .a("is_default", is_default)
                .a(new c_2() {
                    @Override
                    public void a(String netResult, Exception error) {
                        // Dismissing before any branch means the wait dialog closes on success,
                        // server failure and network error alike.
                        WaitDialog.dismiss();
                        if (error == null) {
                            d result = e.b(netResult);
                            if (result.b("status") == 0) {
                                result.d("data");
                                // finish() is tied to the tip's onDismiss rather than called at
                                // once, so the success tip is seen before the screen closes;
                                // onCreate and onShow are left empty because only dismissal
                                // matters.
                                TipDialog.show(activity, "添加成功！", 2).setDialogLifeCycleListener(new DialogLifeCycleListener() {
                                    @Override
                                    public void onCreate(Dialog dialog) {
                                    }

                                    @Override
                                    public void onDismiss() {
                                        activity.finish();
                                    }

                                    @Override
                                    public void onShow(Dialog dialog) {
                                    }
                                });
                            } else {
                                // On a non-zero status the activity stays open with the server msg
                                // shown.
                                TipDialog.show(activity, result.a("msg"), 0);
                            }
                        } else {
                            TipDialog.show(activity, "加载失败，请稍候重试", 1);
                        }
                    }
                }).a();
    }

    /**
     * Deletes addressId. On status 0 it shows its own tip before callback.onSuccess(null);
     * failures are shown as tips and never reach the callback.
     */
    public static void deleteAddress(BaseActivity activity, int addressId, ResultCallback callback) {
        a_2
                .a(activity, "/api/Address/delete")
                .a("token", UserCache.token)
                .a("id", addressId)
                .a(new c_2() {
                    @Override
                    public void a(String netResult, Exception error) {
                        if (error == null) {
                            d result = e.b(netResult);
                            if (result.b("status") == 0) {
                                TipDialog.show(activity, "已删除", 2);
                                callback.onSuccess(null);
                            } else {
                                TipDialog.show(activity, result.a("msg"), 0);
                            }
                        } else {
                            TipDialog.show(activity, "请检查网络", 1);
                        }
                    }
                }).a();
    }

    /**
     * Loads the address list in the same shape as loadAddressIndex, but reads data through
     * d("data"), the accessor loadRegions also uses, and tests size() == 0 instead of isEmpty().
     */
    public static void loadAddressLists(BaseActivity activity, ListLoadCallback callback) {
        a_2
                .a(activity, "/api/Address/lists")
                .a("token", UserCache.token)
                .a(new c_2() {
                    @Override
                    public void a(String netResult, Exception error) {
                        if (error == null) {
                            d result = e.b(netResult);
                            if (result != null) {
                                if (result.d("data").size() == 0) {
                                    callback.onEmpty();
                                } else {
                                    callback.onLoaded(result.d("data"));
                                }
                            } else {
                                callback.onError("加载失败");
                            }
                        } else {
                            callback.onError("网络错误，请稍候重试");
                        }
                    }
                }).a();
    }

    /**
     * Same flow as addAddress with an id field and no is_default; addressId is a String here,
     * while setDefaultAddress and deleteAddress take an int.
     */
    public static void updateAddress(BaseActivity activity, String addressId, String consigner, String mobile, String province, String city, String district, String address) {
        a_2
                .a(activity, "/api/Address/update")
                .a("token", UserCache.token)
                .a("id", addressId)
                .a("consigner", consigner)
                .a("mobile", mobile)
                .a("province", province)
                .a("city", city)
                .a("district", district)
                .a("address", address)
                .a(new c_2() {
                    @Override
                    public void a(String netResult, Exception error) {
                        WaitDialog.dismiss();
                        if (error == null) {
                            d result = e.b(netResult);
                            if (result.b("status") == 0) {
                                result.d("data");
                                // As in addAddress, the activity finishes only when the success
                                // tip is dismissed.
                                TipDialog.show(activity, "编辑成功！", 2).setDialogLifeCycleListener(new DialogLifeCycleListener() {
                                    @Override
                                    public void onCreate(Dialog dialog) {
                                    }

                                    @Override
                                    public void onDismiss() {
                                        activity.finish();
                                    }

                                    @Override
                                    public void onShow(Dialog dialog) {
                                    }
                                });
                            } else {
                                TipDialog.show(activity, result.a("msg"), 0);
                            }
                        } else {
                            TipDialog.show(activity, "加载失败，请稍候重试", 1);
                        }
                    }
                }).a();
    }
}
