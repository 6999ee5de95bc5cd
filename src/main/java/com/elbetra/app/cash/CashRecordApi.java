/*
 * Fetches withdrawal records page by page, turns each one into a display map, and supplies the
 * list adapter that renders those maps. It also sends withdrawal requests. loadCashRecords writes
 * the keys title, time, value and status, which the adapter's bind reads back. Results are
 * reported through a ListLoadCallback for the rows and a PagingCallback for whether another page
 * exists. withdraw reports back the same way as the bank methods in BankApi.
 */
package com.elbetra.app.cash;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbetra.app.App;
import com.elbetra.app.R;
import com.elbetra.app.callback.ListLoadCallback;
import com.elbetra.app.callback.PagingCallback;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.usercache.UserCache;
import com.kongzue.a.a_2;
import com.kongzue.a.b.c_2;
import com.kongzue.a.c.d;
import com.kongzue.a.c.e;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.SimpleListAdapter;
import com.kongzue.baseframework.interfaces.MapBinder;
import com.kongzue.dialog.v2.TipDialog;
import com.kongzue.dialog.v2.WaitDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashRecordApi {

    /**
     * Rows are inflated from item_drill_record. createHolder looks up the row views once per view,
     * and bind fills them from the map at each position.
     */
    public static SimpleListAdapter createRecordAdapter(BaseActivity activity, List<Map<String, Object>> list){
        return new SimpleListAdapter<>(activity, list , R.layout.item_drill_record, new MapBinder<RecordHolder>(){
            @Override
            public RecordHolder createHolder(View itemView) {
                RecordHolder holder = new RecordHolder();
                holder.boxLayout = itemView.findViewById(R.id.box_rc);
                holder.iconView = itemView.findViewById(R.id.img_icon);
                holder.titleView = itemView.findViewById(R.id.txt_title);
                holder.timeView = itemView.findViewById(R.id.txt_time);
                holder.statusView = itemView.findViewById(R.id.txt_status);
                holder.valueView = itemView.findViewById(R.id.txt_value);
                return holder;
            }

            @Override
            public void bind(RecordHolder holder, Map<String, Object> data, int position) {
                holder.iconView.setImageResource(R.mipmap.img_card_white);
                // A key missing from the map gives null, and concatenating it with "" shows the
                // literal text "null".
                holder.titleView.setText(data.get("title") + "");
                holder.timeView.setText(data.get("time") + "");
                holder.valueView.setText(data.get("value") + "");

                // The status view is made visible on every bind, so every record row shows its
                // status text.
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText(data.get("status") + "");
            }
        });
    }
    
    /**
     * Holds the row's views so that bind does not have to look them up again for each position.
     */
    static class RecordHolder{
        LinearLayout boxLayout;
        ImageView iconView;
        TextView titleView;
        TextView timeView;
        TextView statusView;
        TextView valueView;
    }

    /**
     * The page argument is sent as-is. The paging callback is called only after a non-empty page
     * has been delivered.
     */
    public static void loadCashRecords(BaseActivity activity, int page, ListLoadCallback callback, PagingCallback pagingCallback){
        a_2.a(activity, "/api/Cash/cashList")
                .a("token", UserCache.token)
                .a("page", page)
                .a(new c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        if(error == null){
                            try {
                                // A reply that is not JSON, or that lacks status or msg, throws
                                // here and reaches the outer catch, which reports the generic
                                // load-error text.
                                JSONObject json = new JSONObject(result);

                                int code = json.getInt("status");
                                String msg = json.getString("msg");
                                // As in SiteApi.loadSites, a failure response without "data"
                                // reports msg.
                                JSONArray jsonArray = json.optJSONArray("data");
                                if (code == 0) {
                                    // If status is 0 but data is absent, jsonArray is null and
                                    // this call throws; the outer catch then reports the generic
                                    // load-error text.
                                    if (jsonArray.length() == 0){
                                        callback.onEmpty();
                                    } else {
                                        List<Map<String, Object>> list = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            Map<String, Object> data = new HashMap<>();
                                            // Only the last four digits of the card number are shown
                                            data.put("title", "提现到" + (jsonObject.optString("pdc_bank_no").length() > 4 ? jsonObject.optString("pdc_bank_no").substring(jsonObject.optString("pdc_bank_no").length() - 4) : jsonObject.optString("pdc_bank_no")));
                                            // pdc_add_time is in seconds and is multiplied up to
                                            // milliseconds, so 1,600,000,000 becomes
                                            // 1,600,000,000,000. The result is formatted in the
                                            // device's default time zone.
                                            data.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(jsonObject.optLong("pdc_add_time") * 1000L));
                                            data.put("value", jsonObject.optString("pdc_amount"));
                                            String status = "";
                                            // States 0, 1 and 2 become the in-progress, completed
                                            // and rejected labels. optInt returns 0 for a missing
                                            // field, so a record without a state shows as in
                                            // progress, and any other value leaves the status
                                            // empty.
                                            switch (jsonObject.optInt("pdc_payment_state")) {
                                                case 0:
                                                    status = "正在提现";
                                                    break;
                                                case 1:
                                                    status = "提现完成";
                                                    break;
                                                case 2:
                                                    status = "提现驳回";
                                                    break;
                                            }
                                            data.put("status", status);
                                            list.add(data);
                                        }
                                        // The rows are delivered before the paging decision, so
                                        // the caller has the list before it learns whether more
                                        // pages exist.
                                        callback.onLoaded(list);

                                        // Tell the caller whether another page can be loaded
                                        try {
                                            // getJSONObject throws if "page" is missing or is not
                                            // an object, and the catch below treats that as the
                                            // last page. For example, current_page 2 of last_page
                                            // 5 requests page 3, while 5 of 5 reports the last
                                            // page.
                                            JSONObject jsonObject = json.getJSONObject("page");
                                            if (jsonObject != null) {
                                                int current_page = jsonObject.getInt("current_page");
                                                int last_page = jsonObject.getInt("last_page");
                                                if (current_page < last_page) {
                                                    pagingCallback.onNextPage(current_page + 1);
                                                } else {
                                                    pagingCallback.onLastPage();
                                                }
                                            }
                                        } catch (Exception e) {
                                            // Any failure while reading the paging info ends
                                            // paging rather than offering another page.
                                            pagingCallback.onLastPage();
                                        }
                                    }
                                } else {
                                    // A non-zero status passes the server's msg to onError. No tip
                                    // is shown here; showing the message is left to the callback.
                                    callback.onError(msg);
                                }
                            } catch (Exception e) {
                                // Stack traces are printed only in debug mode. In every case the
                                // caller gets a fixed message.
                                if (App.debugMode) {
                                    e.printStackTrace();
                                }
                                callback.onError("加载错误");
                            }
                        } else {
                            if (App.debugMode) {
                                error.printStackTrace();
                            }
                            callback.onError("加载失败，请检查网络");
                        }
                    }
                })
                .a();
    }
    
    /**
     * The bank record must have the keys bank_name, bankcard_number and account_name, the same
     * names bindBank sends. The amount is sent unchanged as pdc_amount.
     */
    public static void withdraw(BaseActivity activity, d bank, double value, ResultCallback callback){
        a_2.a(activity, "/api/Cash/cash")
                .a("token", UserCache.token)
                .a("pdc_amount", value)
                .a("pdc_bank_name", bank.a("bank_name"))
                .a("pdc_bank_no", bank.a("bankcard_number"))
                .a("pdc_bank_user", bank.a("account_name"))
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
                            // A transport error shows a fixed network-unstable message, and the
                            // callback is not called.
                            TipDialog.show(activity, "网络不稳定，请稍候重试", 0);
                        }

                    }
                })
                .a();
    }
    
}
