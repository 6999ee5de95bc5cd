/*
 * Wraps three message calls, each keyed by the cached UserCache.token and a path, and each
 * answered in an anonymous callback that receives the response text and an exception. markRead
 * reports only a non-zero status, by toast. loadMessages turns the JSON "data" array into row maps
 * for MessageAdapter and then reports paging. sendMessage toasts the outcome and calls back only
 * on success. Every callback treats a non-null exception as a failed call and a "status" of 0 as
 * success.
 */
package com.elbetra.app.message;

import com.elbetra.app.callback.ListLoadCallback;
import com.elbetra.app.callback.PagingCallback;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.usercache.UserCache;
import com.kongzue.baseframework.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageApi {
    
    public static void markRead(final BaseActivity activity, String msgId) {
        // An id that BaseActivity.isNull rejects ends the method before the call chain is built,
        // so no callback ever runs.
        if (BaseActivity.isNull(msgId)) {
            return;
        }
        com.kongzue.a.a_2.a(activity, "/api/Message/readMsg")
                .a("token", UserCache.token)
                .a("msgid", msgId)
                .a(new com.kongzue.a.b.c_2() {
                    @Override
                    public void a(String data, Exception error) {
                        if (error == null) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                int status = jsonObject.getInt("status");
                                String msg = jsonObject.getString("msg");
                                // Success stays silent, and only a non-zero status shows the
                                // server's msg. Parsing exceptions are swallowed and a non-null
                                // error is ignored, so the caller gets no signal either way.
                                if (status != 0) {
                                    activity.toast(msg);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                })
                .a();
    }
    
    /**
     * On status 0 the list callback hears onEmpty or onLoaded before the paging callback is told
     * about the next page. Other statuses, parse exceptions and network errors go to onError.
     */
    public static void loadMessages(final BaseActivity activity, int page, final ListLoadCallback callback, final PagingCallback pagingCallback) {
        com.kongzue.a.a_2.a(activity, "/api/Message/index")
                .a("token", UserCache.token)
                .a("page", page)
                .a(new com.kongzue.a.b.c_2() {
                    @Override
                    public void a(String data, Exception error) {
                        if (error == null) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                int status = jsonObject.getInt("status");
                                String msg = jsonObject.getString("msg");
                                JSONArray array = jsonObject.optJSONArray("data");
                                if (status == 0) {
                                    // An empty array still falls through to the paging block
                                    // below.
                                    if (array.length() == 0) {
                                        callback.onEmpty();
                                    } else {
                                        List<Map<String, Object>> adapterDate = new ArrayList<>();
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject messageInfo = array.getJSONObject(i);
                                            Map<String, Object> message = new HashMap<>();
                                            message.put("id", messageInfo.optString("id"));
                                            message.put("title", messageInfo.optString("create_name"));
                                            // create_time is in seconds while
                                            // SimpleDateFormat.format takes milliseconds, so a
                                            // value of 60 becomes 60000 before it is formatted to
                                            // minute precision.
                                            message.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(messageInfo.optLong("create_time") * 1000));
                                            message.put("info", messageInfo.optString("content"));
                                            // A "read" flag of 0 marks the message unread, and so
                                            // does a missing flag, because optInt then yields 0.
                                            // MessageAdapter uses this value to choose the
                                            // highlighted style.
                                            message.put("unread", messageInfo.optInt("read") == 0);
                                            adapterDate.add(message);
                                        }
                                        callback.onLoaded(adapterDate);
                                    }
                                    JSONObject pageInfo = jsonObject.getJSONObject("page");
                                    if (pageInfo != null) {
                                        int currentPage = pageInfo.getInt("current_page");
                                        int lastPage = pageInfo.getInt("last_page");
                                        // With current_page 2 and last_page 5 the caller is told
                                        // to request page 3. When the two are equal, or current
                                        // exceeds last, onLastPage fires instead.
                                        if (currentPage < lastPage) {
                                            pagingCallback.onNextPage(currentPage + 1);
                                        } else {
                                            pagingCallback.onLastPage();
                                        }
                                    }
                                } else {
                                    callback.onError(msg);
                                }
                            } catch (Exception e) {
                                // Any JSON exception, including one from a missing "status", lands
                                // here with a generic load-error message.
                                callback.onError("加载错误");
                            }
                        } else {
                            // A non-null exception is reported as a network problem rather than a
                            // parse problem.
                            callback.onError("请检查网络");
                        }
                    }
                })
                .a();
    }
    
    public static void sendMessage(final BaseActivity activity, String content, final ResultCallback callback) {
        com.kongzue.a.a_2.a(activity, "/api/Message/createMsg")
                .a("token", UserCache.token)
                .a("content", content)
                .a(new com.kongzue.a.b.c_2() {
                    @Override
                    public void a(String data, Exception error) {
                        if (error == null) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                int status = jsonObject.getInt("status");
                                String msg = jsonObject.getString("msg");
                                // Only status 0 reaches callback.onSuccess, always with a null
                                // value. The callback is never told about failures, which are
                                // shown as toasts instead.
                                if (status == 0) {
                                    activity.toast("发送成功");
                                    callback.onSuccess(null);
                                } else {
                                    activity.toast(msg);
                                }
                                // Returning here keeps a parsed response, success or not, from
                                // also showing the generic failure toast below.
                                return;
                            } catch (Exception e) {
                            }
                        }
                        // Reached when the exception is non-null or when parsing threw.
                        activity.toast("发送失败");
                    }
                })
                .a();
    }
}
