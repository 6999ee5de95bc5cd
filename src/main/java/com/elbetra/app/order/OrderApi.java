/*
 * Wraps the order endpoints under /api/Order/: each method builds a call on a_2 with the path, the
 * cached UserCache.token and its own fields, attaches a listener and ends the chain with a(). The
 * listener gets a result string and an exception. A non-null exception is reported as a network
 * error; otherwise the string goes to e.b, and a null from it is reported as a read or submit
 * error. A status of 0 in the reply counts as success and hands data to the callback, while any
 * other status shows the reply's msg. loadOrders reports every outcome through its callbacks; the
 * others report failures with TipDialog and call the callback only on success.
 */
package com.elbetra.app.order;

import com.elbetra.app.callback.ListLoadCallback;
import com.elbetra.app.callback.PagingCallback;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.usercache.UserCache;
import com.kongzue.a.a_2;
import com.kongzue.a.c.c_2;
import com.kongzue.a.c.d;
import com.kongzue.a.c.e;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.dialog.v2.TipDialog;
import com.kongzue.dialog.v2.WaitDialog;

public class OrderApi {
    /**
     * page and status are sent unchanged, and the reply's own page block, not the page argument,
     * decides which page comes next.
     */
    public static void loadOrders(BaseActivity activity, int page, String status, ListLoadCallback<c_2> callback, PagingCallback pagingCallback) {
        a_2
                .a(activity, "/api/Order/myOrder")
                .a("token", UserCache.token)
                .a("status", status)
                .a("page", page)
                .a(new com.kongzue.a.b.c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        if (error == null) {
                            d json = e.b(result);
                            if (json != null) {
                                // A refused request reports the server's msg to onError. An empty
                                // data array reports onEmpty instead of onLoaded with an empty
                                // list, so callers can show an empty state.
                                if (json.a("status", -1) != 0) {
                                    callback.onError(json.a("msg"));
                                } else if (json.d("data").size() == 0) {
                                    callback.onEmpty();
                                } else {
                                    callback.onLoaded(json.d("data"));
                                }
                                // Paging is reported after the list result whatever the status, as
                                // long as the reply has a page block. With current_page 2 and
                                // last_page 5 this calls onNextPage(3); with 5 and 5, or a current
                                // page past the last, it calls onLastPage.
                                d pageInfo = json.e("page");
                                if (pageInfo!=null){
                                    int p = pageInfo.b("current_page");
                                    int total = pageInfo.b("last_page");
                                    if (p<total){
                                        pagingCallback.onNextPage(p+1);
                                    }else {
                                        pagingCallback.onLastPage();
                                    }
                                }
                            } else {
                                // A null from e.b is reported as a load failure, kept apart from
                                // the transport error below.
                                callback.onError("加载失败");
                            }
                        } else {
                            // Transport failures give a fixed message, and the exception itself is
                            // not passed on.
                            callback.onError("网络错误，请稍候重试");
                        }
                    }
                })
                .a();
    }

    /**
     * Sends only the token, with no order id, and passes the reply's data value to the callback.
     */
    public static void getLogistics(BaseActivity activity, ResultCallback<c_2> callback) {
        a_2
                .a(activity, "/api/Order/getWuliu")
                .a("token", UserCache.token)
                .a(new com.kongzue.a.b.c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        // Dismissed before any branch, so any WaitDialog closes on success,
                        // refusal and error alike.
                        WaitDialog.dismiss();
                        if (error == null) {
                            d json = e.b(result);
                            if (json != null) {
                                // Refusals go to TipDialog with the server's msg, so the callback
                                // sees only success.
                                if (json.b("status") == 0) {
                                    callback.onSuccess(json.d("data"));
                                } else {
                                    TipDialog.show(activity, json.a("msg"), 0);
                                }
                            } else {
                                TipDialog.show(activity, "读取错误，请稍候重试", 1);
                            }
                        } else {
                            TipDialog.show(activity, "网络错误，请稍候重试", 1);
                        }
                    }
                })
                .a();
    }

    /**
     * The data value is read through json.e here to match the callback's d type, where
     * getLogistics reads it through json.d for a c_2 callback.
     */
    public static void getOrderInfo(BaseActivity activity, String orderId, ResultCallback<d> callback) {
        a_2
                .a(activity, "/api/Order/orderInfo")
                .a("token", UserCache.token)
                .a("order_id", orderId)
                .a(new com.kongzue.a.b.c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        WaitDialog.dismiss();
                        if (error == null) {
                            d json = e.b(result);
                            if (json != null) {
                                if (json.b("status") == 0) {
                                    callback.onSuccess(json.e("data"));
                                } else {
                                    TipDialog.show(activity, json.a("msg"), 0);
                                }
                            } else {
                                TipDialog.show(activity, "取消错误，请稍候重试", 1);
                            }
                        } else {
                            TipDialog.show(activity, "网络错误，请稍候重试", 1);
                        }
                    }
                })
                .a();
    }

    /**
     * refund_reason and refund_require_money are sent as given, with no checks before the call, so
     * any validation is the caller's.
     */
    public static void refundOrder(BaseActivity activity, String orderId, String refund_reason, String refund_require_money, ResultCallback callback) {
        a_2
                .a(activity, "/api/Order/refundOrder")
                .a("token", UserCache.token)
                .a("order_id", orderId)
                .a("refund_reason", refund_reason)
                .a("refund_require_money", refund_require_money)
                .a(new com.kongzue.a.b.c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        WaitDialog.dismiss();
                        if (error == null) {
                            d json = e.b(result);
                            if (json != null) {
                                if (json.b("status") == 0) {
                                    // Success passes null, so callers get no reply data and can
                                    // only act on the fact of success.
                                    callback.onSuccess(null);
                                } else {
                                    TipDialog.show(activity, json.a("msg"), 0);
                                }
                            } else {
                                TipDialog.show(activity, "取消错误，请稍候重试", 1);
                            }
                        } else {
                            TipDialog.show(activity, "网络错误，请稍候重试", 1);
                        }
                    }
                })
                .a();
    }

    /**
     * company, companyCode and shippingCode go out under refund_shipping_company,
     * refund_shipping_company_code and refund_shipping_code, in a different order from the
     * parameters.
     */
    public static void shipOrder(BaseActivity activity, String orderId, String company, String companyCode, String shippingCode, ResultCallback callback) {
        a_2
                .a(activity, "/api/Order/shippingOrder")
                .a("token", UserCache.token)
                .a("order_id", orderId)
                .a("refund_shipping_code", shippingCode)
                .a("refund_shipping_company", company)
                .a("refund_shipping_company_code", companyCode)
                .a(new com.kongzue.a.b.c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        // The raw reply is logged before parsing, so it reaches the debug log even
                        // when e.b cannot read it.
                        activity.logDebug(result);
                        WaitDialog.dismiss();
                        if (error == null) {
                            d json = e.b(result);
                            if (json != null) {
                                if (json.b("status") == 0) {
                                    callback.onSuccess(null);
                                } else {
                                    TipDialog.show(activity, json.a("msg"), 0);
                                }
                            } else {
                                TipDialog.show(activity, "提交错误，请稍候重试", 1);
                            }
                        } else {
                            TipDialog.show(activity, "网络错误，请稍候重试", 1);
                        }
                    }
                })
                .a();
    }

    /**
     * Passes the reply's data value read through json.e to the callback; unlike getOrderInfo, this
     * listener leaves any WaitDialog as it is.
     */
    public static void getReturnAddress(BaseActivity activity, ResultCallback<d> callback) {
        a_2
                .a(activity, "/api/Order/getReturnAddress")
                .a("token", UserCache.token)
                .a(new com.kongzue.a.b.c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        if (error == null) {
                            d json = e.b(result);
                            if (json != null) {
                                if (json.b("status") == 0) {
                                    callback.onSuccess(json.e("data"));
                                } else {
                                    TipDialog.show(activity, json.a("msg"), 0);
                                }
                            } else {
                                TipDialog.show(activity, "读取错误，请稍候重试", 1);
                            }
                        } else {
                            TipDialog.show(activity, "网络错误，请稍候重试", 1);
                        }
                    }
                })
                .a();
    }

    /**
     * On success the callback gets the data value read through json.d, passed to an untyped
     * ResultCallback.
     */
    public static void confirmOrder(BaseActivity activity, String orderId, ResultCallback callback) {
        a_2
                .a(activity, "/api/Order/confirmOrder")
                .a("token", UserCache.token)
                .a("order_id", orderId)
                .a(new com.kongzue.a.b.c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        WaitDialog.dismiss();
                        if (error == null) {
                            d json = e.b(result);
                            if (json != null) {
                                if (json.b("status") == 0) {
                                    callback.onSuccess(json.d("data"));
                                } else {
                                    TipDialog.show(activity, json.a("msg"), 0);
                                }
                            } else {
                                TipDialog.show(activity, "提交错误，请稍候重试", 1);
                            }
                        } else {
                            TipDialog.show(activity, "网络错误，请稍候重试", 1);
                        }
                    }
                })
                .a();
    }
}
