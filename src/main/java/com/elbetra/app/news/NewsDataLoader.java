/*
 * Handles the news-list and banner endpoints, turning each JSON result string into a list of
 * string-keyed maps handed to a ListLoadCallback. Each reply is read as an object with an int
 * status, a msg string and a data array. Status 0 with an empty array calls onEmpty, a non-zero
 * status passes msg to onError, and a parse failure or non-null error calls onError with an empty
 * string. loadNews also reads the reply's page object and tells the PagingCallback which page
 * comes next, before calling onLoaded. Its maps carry a type of 2 or 3, matching the view-type
 * keys in NewsAdapterFactory's layout map.
 */
package com.elbetra.app.news;

import com.elbetra.app.App;
import com.elbetra.app.callback.ListLoadCallback;
import com.elbetra.app.callback.PagingCallback;
import com.elbetra.app.usercache.UserCache;
import com.kongzue.baseframework.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDataLoader {
    /**
     * select picks the endpoint: 0 uses /api/Home/index, 1 uses /api/Index/index, and any other
     * value keeps the Home path set as the default. page and the cached UserCache.token are passed
     * by name.
     */
    public static void loadNews(final BaseActivity activity, int page, int select, final ListLoadCallback listCallback, final PagingCallback pagingCallback) {
        String apiUrl = "/api/Home/index";
        switch (select) {
            case 0:
                apiUrl = "/api/Home/index";
                break;
            case 1:
                apiUrl = "/api/Index/index";
                break;
        }
        com.kongzue.a.a_2.a(activity, apiUrl)
                .a("page", page)
                .a("token", UserCache.token)
                .a(new com.kongzue.a.b.c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        // The raw result is logged before the error check, so it is logged even
                        // when error is set.
                        activity.logDebug(result);
                        if (error == null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                String msg = jsonObject.getString("msg");
                                // If the reply has no data array, the length call below ends in
                                // the catch block and onError("") is reported.
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                if (status == 0) {
                                    // An empty page calls only onEmpty. Neither the paging
                                    // callback nor onLoaded runs.
                                    if (jsonArray.length() == 0) {
                                        listCallback.onEmpty();
                                    } else {
                                        List<Map<String, Object>> data = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject item = jsonArray.getJSONObject(i);
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("id", item.optString("id"));
                                            map.put("title", item.optString("title"));
                                            // create_time is read as seconds and scaled to
                                            // milliseconds for Date, so 60 becomes 60000. A
                                            // missing or non-numeric value throws, and the whole
                                            // page then reports onError("").
                                            Long time = new Long(item.optString("create_time"))*1000;
                                            Date date = new Date(time);
                                            // The pattern prints only the month and day, with
                                            // literal characters between them. tip therefore reads
                                            // as that date, a space, then the author.
                                            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");

                                            map.put("tip", sdf.format(date) + " " + item.optString("author"));
                                            map.put("url", item.optString("original"));
                                            // is_money 1 becomes true. Any other or missing value
                                            // becomes false, which leaves the adapter's reward
                                            // icon hidden.
                                            map.put("isReward", item.optInt("is_money") == 1);
                                            map.put("objType", item.optInt("type"));
                                            map.put("wzPoint", item.optString("share_point"));

                                            // The cover count picks the row type. No cover or an
                                            // empty array gives type 2 with no images entry.
                                            // Exactly one gives type 3 with an image string. Two
                                            // or more give type 2 with an images list.
                                            JSONArray cover = item.optJSONArray("cover");
                                            if (cover == null || cover.length() == 0) {
                                                map.put("type", 2);
                                            } else if (cover.length() == 1) {
                                                map.put("type", 3);
                                                String coverUrl = cover.getString(0);
                                                // A URL not starting with http is treated as
                                                // relative and prefixed with App.baseUrl, so
                                                // /up/a.jpg becomes App.baseUrl followed by
                                                // /up/a.jpg. https URLs also match the prefix and
                                                // are kept as they are.
                                                if (!coverUrl.startsWith("http")) {
                                                    coverUrl = App.baseUrl + coverUrl;
                                                }
                                                map.put("image", coverUrl);
                                            } else {
                                                map.put("type", 2);
                                                List<String> images = new ArrayList<>();
                                                for (int j = 0; j < cover.length(); j++) {
                                                    String coverUrl = cover.getString(j);
                                                    if (!coverUrl.startsWith("http")) {
                                                        coverUrl = App.baseUrl + coverUrl;
                                                    }
                                                    images.add(coverUrl);
                                                }
                                                map.put("images", images);
                                            }
                                            data.add(map);
                                        }
                                        // getJSONObject throws when page is absent. That sends the
                                        // whole reply to onError("") and skips onLoaded, even
                                        // though the rows were already built.
                                        JSONObject page = jsonObject.getJSONObject("page");
                                        if (page != null) {
                                            int currentPage = page.getInt("current_page");
                                            int lastPage = page.getInt("last_page");
                                            // The paging callback runs before onLoaded. For
                                            // example, current 2 of last 5 asks for page 3.
                                            if (currentPage < lastPage) {
                                                pagingCallback.onNextPage(currentPage + 1);
                                            } else {
                                                pagingCallback.onLastPage();
                                            }
                                        }

                                        listCallback.onLoaded(data);
                                    }
                                } else {
                                    // A non-zero status passes the server's msg through unchanged.
                                    listCallback.onError(msg);
                                }
                            } catch (Exception e) {
                                // Any JSON or number error in the block gives an empty message,
                                // the same as the non-null error branch below.
                                listCallback.onError("");
                            }
                        } else {
                            listCallback.onError("");
                        }
                    }
                })
                .a();
    }

    /**
     * Uses the same reply shape as loadNews, but passes no page or token and does no paging. Every
     * field is copied as a string, so sort and status arrive as text rather than numbers.
     */
    public static void loadBanners(final BaseActivity activity, final ListLoadCallback listCallback) {
        com.kongzue.a.a_2.a(activity, "/api/Home/bander")
                .a(new com.kongzue.a.b.c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        if (error == null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                String msg = jsonObject.getString("msg");
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                if (status == 0) {
                                    if (jsonArray.length() == 0) {
                                        listCallback.onEmpty();
                                    } else {
                                        List<Map<String,Object>> data = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject item = jsonArray.getJSONObject(i);
                                            Map<String,Object> map = new HashMap<>();
                                            map.put("id",item.optString("id"));
                                            map.put("title",item.optString("title"));
                                            // cover is kept exactly as sent, without the
                                            // App.baseUrl prefix that loadNews adds to relative
                                            // covers.
                                            map.put("cover",item.optString("cover"));
                                            map.put("url",item.optString("url"));
                                            map.put("create_time",item.optString("create_time"));
                                            map.put("update_time",item.optString("update_time"));
                                            map.put("sort",item.optString("sort"));
                                            map.put("status",item.optString("status"));
                                            data.add(map);
                                        }
                                        listCallback.onLoaded(data);
                                    }
                                } else {
                                    listCallback.onError(msg);
                                }
                            } catch (Exception e) {
                                // Stack traces are printed only when App.debugMode is set. The
                                // callback gets an empty message either way.
                                if (App.debugMode){
                                    e.printStackTrace();
                                }
                                listCallback.onError("");
                            }
                        } else {
                            listCallback.onError("");
                            if (App.debugMode){
                                error.printStackTrace();
                            }
                        }
                    }
                })
                .a();
    }
}
