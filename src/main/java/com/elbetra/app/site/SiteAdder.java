/*
 * Saves a new site by showing a wait dialog and sending the site's name, site text and map
 * coordinates. When the reply arrives it closes the dialog and either reports success or shows a
 * tip.
 */
package com.elbetra.app.site;

import com.baidu.mapapi.model.LatLng;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.usercache.UserCache;
import com.kongzue.a.a_2;
import com.kongzue.a.b.c_2;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.dialog.v2.TipDialog;
import com.kongzue.dialog.v2.WaitDialog;

import org.json.JSONObject;

public class SiteAdder {
    
    /**
     * latLng supplies latitude and longitude as separate lat and lng fields. The callback receives
     * null on success only; every failure ends in a TipDialog of type 1.
     */
    public static void addSite(BaseActivity activity, LatLng latLng, String name, String site, ResultCallback callback){
        // Shown before the request is sent and dismissed first thing in the reply handler, so it
        // closes on every outcome.
        WaitDialog.show(activity, "添加中...");
        a_2.a(activity, "/api/Signed/index")
                .a("token", UserCache.token)
                .a("name", name)
                .a("site", site)
                .a("lat", latLng.latitude)
                .a("lng", latLng.longitude)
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
                                // Covers a reply that cannot be parsed or lacks status or msg.
                                TipDialog.show(activity, "添加错误，请稍候重试", 1);
                            }
                        } else {
                            TipDialog.show(activity, "网络错误，请稍候重试", 1);
                        }
                    }
                })
                .a();
    }

}
