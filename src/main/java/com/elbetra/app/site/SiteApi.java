/*
 * Loads the user's saved sites and deletes one by id. loadSites turns each site into a map with
 * title, path and id. SiteListAdapter reads title and path from those maps to fill the rows, and
 * hands a whole map back when its delete button is pressed, which supplies the id deleteSite
 * needs. loadSites reports only through its callback. deleteSite shows and dismisses its own wait
 * dialog and shows tips on failure.
 */
package com.elbetra.app.site;

import com.elbetra.app.callback.ListLoadCallback;
import com.elbetra.app.callback.ResultCallback;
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

public class SiteApi {

    /**
     * No wait dialog is involved. Every outcome goes to the callback: onEmpty, onLoaded with the
     * list, or onError with the server's msg or a fixed text.
     */
    public static void loadSites(BaseActivity activity, ListLoadCallback callback){
        a_2.a(activity, "/api/Signed/listSite")
                .a("token", UserCache.token)
                .a(new c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        if (error == null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                String msg = jsonObject.getString("msg");
                                // "data" may be missing from a failure response, which reports the
                                // server's msg.
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                if (status == 0) {
                                    // If status is 0 but data is absent, jsonArray is null and
                                    // this call throws; the catch below then reports the fixed
                                    // load-failure text.
                                    if (jsonArray.length() == 0){
                                        callback.onEmpty();
                                    } else {
                                        List<Map<String, Object>> sites = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++){
                                            JSONObject item = jsonArray.getJSONObject(i);
                                            Map<String, Object> data = new HashMap<>();
                                            // optString returns an empty string for a missing
                                            // field, so an incomplete item still yields a map with
                                            // all three keys.
                                            data.put("title", item.optString("name"));
                                            data.put("path", item.optString("site"));
                                            // The id is stored as a string whatever its JSON type,
                                            // which matches the String parameter of deleteSite.
                                            data.put("id", item.optString("id"));
                                            sites.add(data);
                                        }
                                        callback.onLoaded(sites);
                                    }
                                } else {
                                    callback.onError(msg);
                                }
                            } catch (Exception e) {
                                callback.onError("加载失败，请稍候再试");
                            }
                        } else {
                            // Reached only when error is non-null, so no server message is
                            // available and a fixed network text is used.
                            callback.onError("网络错误，请稍候再试");
                        }
                    }
                })
                .a();
    }

    /**
     * The id is sent as siteid. The callback gets null on success only; a rejection, an unreadable
     * reply or a network error each show a type-1 tip instead.
     */
    public static void deleteSite(BaseActivity activity, String id, ResultCallback callback){
        WaitDialog.show(activity, "删除中...");

        a_2.a(activity, "/api/Signed/deleteSite")
                .a("token", UserCache.token)
                .a("siteid", id)
                .a(new c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        WaitDialog.dismiss();
                        if (error == null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                String msg = jsonObject.getString("msg");

                                if (status == 0) {
                                    callback.onSuccess(null);
                                } else {
                                    TipDialog.show(activity, msg, 1);
                                }
                            } catch (Exception e) {
                                TipDialog.show(activity, "删除错误，请稍候重试", 1);
                            }
                        } else {
                            TipDialog.show(activity, "网络错误，请稍候重试", 1);
                        }
                    }
                })
                .a();
    }
    
}
