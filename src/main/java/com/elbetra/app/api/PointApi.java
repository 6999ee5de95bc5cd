/*
 * Loads the user's point history page by page, plus the point and money balances, parsing each
 * reply with org.json. loadPointRecords turns rows into maps for a list and reports paging through
 * PagingCallback only after delivering the rows. loadPointBalance and loadMoneyBalance call the
 * same endpoint but differ in what they return and how they fail. The first passes the point count
 * and stays quiet on errors, while the second passes the money amount and closes the activity
 * after any failure tip. Both store the money amount in UserCache.extraInfo.
 */
package com.elbetra.app.api;

import android.app.Dialog;

import com.elbetra.app.callback.ListLoadCallback;
import com.elbetra.app.callback.PagingCallback;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.usercache.UserCache;
import com.kongzue.a.a_2;
import com.kongzue.a.b.c_2;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.dialog.listener.DialogLifeCycleListener;
import com.kongzue.dialog.v2.TipDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointApi {
    /**
     * page is sent as given; callers move forward by passing the number received through
     * onNextPage.
     */
    public static void loadPointRecords(BaseActivity activity, int page, ListLoadCallback callback, PagingCallback pagingCallback) {
        a_2.a(activity, "/api/Point/index")
                .a("token", UserCache.token)
                .a("page", page)
                .a(new c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        if (error == null) {
                            // Any exception in this block ends in onError with a generic
                            // load-error message. That includes a missing status or msg, a null
                            // data array on success, or an exception thrown by a callback.
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                String msg = jsonObject.getString("msg");
                                JSONArray data = jsonObject.optJSONArray("data");
                                if (status == 0) {
                                    // A successful status with zero rows is reported as onEmpty,
                                    // and then no paging callback fires.
                                    if (data.length() != 0) {
                                        List<Map<String,Object>> mapList = new ArrayList<>();
                                        for (int i = 0;i<data.length() ;i++ ){
                                            JSONObject row = data.getJSONObject(i);
                                            Map<String,Object> map = new HashMap<>();
                                            map.put("title",row.optString("info"));
                                            // create_time is in seconds and is scaled to
                                            // milliseconds before formatting, e.g. 1500 becomes
                                            // 1500000 ms; the result is formatted in the device's
                                            // default time zone.
                                            map.put("time",new SimpleDateFormat("yyyy-MM-dd HH:mm").format(row.optLong("create_time") * 1000));
                                            // The sign text is prefixed to the amount, so sign +
                                            // and point 20 show as +20.
                                            map.put("value",row.optString("sign") + row.optString("point"));
                                            mapList.add(map);
                                        }
                                        // Rows are delivered before paging is evaluated, so
                                        // onLoaded precedes onNextPage or onLastPage for the same
                                        // reply.
                                        callback.onLoaded(mapList);
                                        JSONObject page = jsonObject.optJSONObject("page");
                                        // Without a page object neither paging callback runs, so
                                        // the caller gets no paging signal for this reply.
                                        if (page != null){
                                            int CurrentPage = page.getInt("current_page");
                                            int LastPage = page.getInt("last_page");
                                            // Example: current_page 2 with last_page 5 requests
                                            // page 3; current_page 5 with last_page 5 calls
                                            // onLastPage.
                                            if (CurrentPage < LastPage){
                                                pagingCallback.onNextPage(CurrentPage+1);
                                            }else{
                                                pagingCallback.onLastPage();
                                            }
                                        }
                                    } else {
                                        //无数据
                                        callback.onEmpty();
                                    }
                                } else {
                                    callback.onError(msg);
                                }
                            } catch (Exception e) {
                                callback.onError("加载错误");
                            }
                        } else {
                            callback.onError("加载失败，请检查网络");
                        }
                    }
                })
                .a();
    }

    /**
     * A non-zero status is toasted; a parse failure or network error is dropped silently and the
     * callback is not called.
     */
    public static void loadPointBalance(BaseActivity activity, ResultCallback callback) {
        a_2.a(activity, "/api/Point/getNum")
                .a("token", UserCache.token)
                .a(new c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        if (error == null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                String msg = jsonObject.getString("msg");
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (status == 0){
                                    String coin = data.optString("point");
                                    String money = data.optString("money");
                                    // The callback runs before extraInfo is updated, so code
                                    // inside onSuccess still sees the previous money value.
                                    callback.onSuccess(coin);
                                    UserCache.extraInfo = money;
                                }else{
                                    activity.toast(msg);
                                }
                            } catch (Exception e) {
                                //更新信息错误
                            }
                        }
                    }
                })
                .a();
    }

    /**
     * Each failure path, whether a non-zero status, a parse error or a request error, shows a tip
     * whose dismissal finishes the activity, so the caller's screen closes after any failure.
     */
    public static void loadMoneyBalance(BaseActivity activity, ResultCallback callback) {
        a_2.a(activity, "/api/Point/getNum")
                .a("token", UserCache.token)
                .a(new c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        if (error == null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                String msg = jsonObject.getString("msg");
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (status == 0){
                                    String money = data.optString("money");
                                    // Unlike loadPointBalance, the cache is written before the
                                    // callback, so onSuccess already sees the new value in
                                    // extraInfo.
                                    UserCache.extraInfo = money;
                                    callback.onSuccess(money);
                                }else {
                                    TipDialog.show(activity,msg, 0).setDialogLifeCycleListener(new DialogLifeCycleListener() {
                                        @Override
                                        public void onDismiss() {
                                            activity.finish();
                                        }
                                        @Override public void onShow(Dialog d) {}
                                        @Override public void onCreate(Dialog d) {}
                                    });
                                }
                            } catch (Exception e) {
                                TipDialog.show(activity,"读取失败，请稍候再试", 0).setDialogLifeCycleListener(new DialogLifeCycleListener() {
                                    @Override
                                    public void onDismiss() {
                                        activity.finish();
                                    }
                                    @Override public void onShow(Dialog d) {}
                                    @Override public void onCreate(Dialog d) {}
                                });
                            }
                        } else {
                            TipDialog.show(activity,"网络不佳，请稍候再试", 0).setDialogLifeCycleListener(new DialogLifeCycleListener() {
                                @Override
                                public void onDismiss() {
                                    activity.finish();
                                }
                                @Override public void onShow(Dialog d) {}
                                @Override public void onCreate(Dialog d) {}
                            });
                        }
                    }
                })
                .a();
    }

}
