/*
 * Handles signing in at nearby sites using the current position from LocationReceiver.
 * loadNearbySites fetches sites around latitude and longitude and turns each into a map with id,
 * title, tip1 and tip2, the keys SignAdapterFactory displays. signIn sends a site id with the same
 * position. Both refuse to send anything while a location is pending, and both read replies with
 * org.json, where a missing or non-numeric status or a missing msg throws and lands in the catch.
 */
package com.elbetra.app.sign;

import com.elbetra.app.callback.ListLoadCallback;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.location.LocationReceiver;
import com.elbetra.app.usercache.UserCache;
import com.kongzue.a.a_2;
import com.kongzue.a.b.c_2;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.dialog.v2.TipDialog;
import com.kongzue.dialog.v2.WaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignApi {
    public static void loadNearbySites(BaseActivity activity, ListLoadCallback callback) {
        // A pending location stops the call here: a tip is shown and the callback is never called,
        // so a caller waiting on onLoaded or onError gets neither.
        if (LocationReceiver.isLocationPending()) {
            TipDialog.show(activity, "定位失败", 1);
            return;
        }
        a_2
                .a(activity, "/api/Signed/nearbySite")
                .a("token", UserCache.token)
                .a("lat", LocationReceiver.latitude)
                .a("lng", LocationReceiver.longitude)
                .a(new c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        activity.logDebug(result);
                        if (error == null) {
                            try {
                                JSONObject json = new JSONObject(result);
                                int status = json.getInt("status");
                                String msg = json.getString("msg");
                                // data may be missing from a reply with a nonzero status, which
                                // reports the server's msg.
                                JSONArray data = json.optJSONArray("data");
                                // With status 0 the data array must be present; if it is missing,
                                // data.length() throws a NullPointerException, which the catch
                                // below reports as a load failure.
                                if (status == 0) {
                                    if (data.length() == 0) {
                                        callback.onEmpty();
                                    } else {
                                        List<Map<String, Object>> dataList = new ArrayList<>();
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject temp = data.getJSONObject(i);
                                            Map<String, Object> thisItem = new HashMap<>();
                                            // optString gives an empty string for a missing field,
                                            // so a site lacking a field still gets a row. With
                                            // nearby_num 12, tip2 reads "今日签到：12人". The id is kept
                                            // for the sign button's callback even though it is not
                                            // displayed.
                                            thisItem.put("id", temp.optString("id"));
                                            thisItem.put("title", temp.optString("name"));
                                            thisItem.put("tip1", "创建人：" + temp.optString("nickname"));
                                            thisItem.put("tip2", "今日签到：" + temp.optString("nearby_num") + "人");
                                            dataList.add(thisItem);
                                        }
                                        callback.onLoaded(dataList);
                                    }
                                } else {
                                    callback.onError(msg);
                                }
                            } catch (Exception e) {
                                callback.onError("加载失败，请稍候再试");
                            }
                        } else {
                            callback.onError("网络错误，请稍候再试");
                        }
                    }
                })
                .a();
    }

    public static void signIn(BaseActivity activity, String id, ResultCallback callback) {
        if (LocationReceiver.isLocationPending()) {
            TipDialog.show(activity, "定位失败", 1);
            return;
        }
        // The wait dialog opens only after the location check passes, and the listener dismisses
        // it before any other step, so every outcome closes it.
        WaitDialog.show(activity, "签到中...");
        a_2
                .a(activity, "/api/Signed/nearby")
                .a("token", UserCache.token)
                .a("siteid", id)
                .a("lat", LocationReceiver.latitude)
                .a("lng", LocationReceiver.longitude)
                .a(new c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        WaitDialog.dismiss();
                        if (error == null) {
                            try {
                                JSONObject json = new JSONObject(result);
                                int status = json.getInt("status");
                                String msg = json.getString("msg");
                                if (status == 0) {
                                    // Success passes null; a refusal shows the server's msg with
                                    // TipDialog and never reaches the callback.
                                    callback.onSuccess(null);
                                } else {
                                    TipDialog.show(activity, msg, 1);
                                }
                            } catch (Exception e) {
                                TipDialog.show(activity, "签到错误，请稍候重试", 1);
                            }
                        } else {
                            TipDialog.show(activity, "网络错误，请稍候重试", 1);
                        }
                    }
                })
                .a();
    }
}
