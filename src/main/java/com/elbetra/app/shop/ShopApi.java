/*
 * Wraps the shop calls that load categories and paged goods and that create, verify and check
 * orders. Each method chains its parameters, most with UserCache.token, and handles the reply in
 * an anonymous callback that receives the response text and an exception, treating a "status" of 0
 * as success. The list loaders report through ListLoadCallback and PagingCallback and fall back to
 * a retry message. The order methods report success through ResultCallback and show failures in a
 * TipDialog.
 */
package com.elbetra.app.shop;

import com.elbetra.app.App;
import com.elbetra.app.callback.ListLoadCallback;
import com.elbetra.app.callback.PagingCallback;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.usercache.UserCache;
import com.kongzue.a.c.d;
import com.kongzue.a.c.e;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.dialog.v2.TipDialog;
import com.kongzue.dialog.v2.WaitDialog;

public class ShopApi {
    
    /**
     * No token is attached here, unlike the other calls in this class.
     */
    public static void loadCategories(final BaseActivity activity, final ListLoadCallback callback) {
        com.kongzue.a.a_2.a(activity, "/api/Goods/goodsCategory")
                .a(new com.kongzue.a.b.c_2() {
                    @Override
                    public void a(String data, Exception error) {
                        if (error == null) {
                            d json = e.b(data);
                            if (json != null) {
                                if (json.a("status", -1) == 0) {
                                    com.kongzue.a.c.c_2 categories = json.d("data");
                                    callback.onLoaded(categories);
                                } else {
                                    activity.toast(json.a("msg"));
                                }
                                // Returning after a parsed reply means only a null parse result or
                                // a non-null exception reaches the retry error below. A non-zero
                                // status shows msg but leaves the callback unanswered.
                                return;
                            }
                        } else {
                            // Stack traces are printed only when App.debugMode is on, and the user
                            // sees the same retry message either way.
                            if (App.debugMode) {
                                error.printStackTrace();
                            }
                        }
                        callback.onError("加载失败，点击重试");
                    }
                })
                .a();
    }
    
    /**
     * Loads one page of goods for a category.
     */
    public static void loadGoods(final BaseActivity activity, final int page, String categoryId, final ListLoadCallback listCallback, final PagingCallback pagingCallback) {
        com.kongzue.a.a_2.a(activity, "/api/Goods/index")
                .a("category_id", categoryId)
                .a("page", page)
                .a(new com.kongzue.a.b.c_2() {
                    @Override
                    public void a(String data, Exception error) {
                        if (error == null) {
                            d json = e.b(data);
                            if (json != null) {
                                if (json.a("status", -1) == 0) {
                                    com.kongzue.a.c.c_2 categories = json.d("data");
                                    // The page's items reach the list callback before the paging
                                    // callback runs.
                                    listCallback.onLoaded(categories);
    
                                    d pInfo = json.e("page");
                                    if (pInfo != null) {
                                        int currentPage = pInfo.b("current_page");
                                        int lastPage = pInfo.b("last_page");
                                        // current_page 1 with last_page 3 asks for page 2, and
                                        // equal values end paging.
                                        if (currentPage < lastPage) {
                                            pagingCallback.onNextPage(currentPage + 1);
                                        } else {
                                            pagingCallback.onLastPage();
                                            return;
                                        }
                                    }
                                } else {
                                    activity.toast(json.a("msg"));
                                }
                                return;
                            }
                        } else {
                            if (App.debugMode) {
                                error.printStackTrace();
                            }
                        }
                        // Only a null parse result or a non-null exception reaches here, because
                        // both paging returns above skip it.
                        listCallback.onError("加载失败，点击重试");
                    }
                })
                .a();
    }
    
    public static void checkOrder(final BaseActivity activity, String orderNo, final ResultCallback callback) {
        com.kongzue.a.a_2.a(activity, "/api/Pay/checkOrder")
                .a("token", UserCache.token)
                .a("order_sn", orderNo)
                .a(new com.kongzue.a.b.c_2() {
                    @Override
                    public void a(String data, Exception error) {
                        // The raw response is logged before any branching, for success and failure
                        // alike.
                        activity.logDebug(data);
                        // Each reply first closes the wait dialog, so it closes whether the check
                        // succeeds, fails or errors.
                        WaitDialog.dismiss();
                        if (error == null) {
                            d json = e.b(data);
                            // Only status 0 calls back, always with true. Other statuses show msg
                            // and never reach the callback.
                            if (json.b("status") == 0) {
                                callback.onSuccess(true);
                            } else {
                                TipDialog.show(activity, json.a("msg"), 0);
                            }
                        } else {
                            // A non-null exception shows a fixed retry message instead of any
                            // server text.
                            TipDialog.show(activity, "网络错误，请稍候重试", 1);
                        }
                    }
                })
                .a();
    }
    
    /**
     * The memo parameter is always empty. On status 0 the callback receives the value taken from
     * the reply's "data". Unlike checkOrder, this handler does not dismiss a WaitDialog.
     */
    public static void createOrder(final BaseActivity activity, final int goodsId, int skuId, int amount, int addressId, final ResultCallback<d> callback) {
        com.kongzue.a.a_2.a(activity, "/api/Order/createOrder")
                .a("token", UserCache.token)
                .a("goods_id", goodsId)
                .a("sku_id", skuId)
                .a("num", amount)
                .a("receiver_id", addressId)
                .a("memo", "")
                .a(new com.kongzue.a.b.c_2() {
                    @Override
                    public void a(String data, Exception error) {
                        if (error == null) {
                            d json = e.b(data);
                            if (json.b("status") == 0) {
                                callback.onSuccess(json.e("data"));
                            } else {
                                TipDialog.show(activity, json.a("msg"), 0);
                            }
                        } else {
                            TipDialog.show(activity, "网络错误，请稍候重试", 1);
                        }
                    }
                })
                .a();
    }

    /**
     * Pairs the order number and payment password with the token. Status 0 yields onSuccess(true),
     * while a non-zero status or a network error is shown in a TipDialog and the callback stays
     * silent. The WaitDialog is dismissed on every reply.
     */
    public static void verifyOrderPassword(BaseActivity activity, String orderNo, String password, ResultCallback<Boolean> resultCallback) {
        com.kongzue.a.a_2.a(activity, "/api/Order/index")
                .a("token", UserCache.token)
                .a("order_no", orderNo)
                .a("pay_password", password)
                .a(new com.kongzue.a.b.c_2() {
                    @Override
                    public void a(String data, Exception error) {
                        WaitDialog.dismiss();
                        if (error == null) {
                            d json = e.b(data);
                            if (json.b("status") == 0) {
                                resultCallback.onSuccess(true);
                            } else {
                                TipDialog.show(activity, json.a("msg"), 0);
                            }
                        } else {
                            TipDialog.show(activity, "网络错误，请稍候重试", 1);
                        }
                    }
                })
                .a();
    }
}
