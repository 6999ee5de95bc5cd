/*
 * Offers share targets in an AlertDialog. For the two WeChat targets, it shares the title and url
 * from share_info, with a resource bitmap as the picture. A successful WeChat share for an item
 * with a non-empty id triggers two follow-up calls: recordShare, which only proceeds when a user
 * token is present and isMoney is the string 1, and addShareNum. The QQ, QZone and other buttons
 * only close the dialog. The activity passed to show is kept in a field because both follow-up
 * methods use it from their result callbacks.
 */
package com.elbetra.app.dialogs;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.elbetra.app.R;
import com.elbetra.app.usercache.UserCache;
import com.kongzue.a.c.f;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.wechatsdkhelper.WeChatShare;
import com.kongzue.wechatsdkhelper.listener.WeChatShareListener;

import java.util.Map;

import org.json.JSONObject;

public class ShareDialog {
    private AlertDialog dialog;
    private LinearLayout wechatButton;
    private LinearLayout wechatCircleButton;
    private LinearLayout qqButton;
    private LinearLayout qzoneButton;
    private LinearLayout otherButton;
    /**
     * Set by show and used by recordShare and addShareNum, so those must not run before show.
     */
    private BaseActivity activity;
    
    public void show(BaseActivity activity, Map<String, Object> share_info) {
        this.activity = activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        View contentView = this.activity.getLayoutInflater().inflate(R.layout.dialog_share, null);
        builder.setView(contentView);
        qqButton = contentView.findViewById(R.id.share_to_qq);
        qzoneButton = contentView.findViewById(R.id.share_to_qzone);
        wechatButton = contentView.findViewById(R.id.share_to_wechat);
        wechatCircleButton = contentView.findViewById(R.id.share_to_wechat_circle);
        otherButton = contentView.findViewById(R.id.share_to_other);

        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        qzoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.img_temp_icon);
                // Map values are turned into text by concatenation, so a missing title or url
                // becomes the text null.
                WeChatShare.ShareInfo sharetoInfo = new WeChatShare.ShareInfo(share_info.get("title") + "", share_info.get("url") + "", bitmap);
                // The listener is registered before the share starts so that the result reaches
                // it. A failure shows a toast only when the item has an id.
                WeChatShare.setShareListener(new WeChatShareListener() {
                    @Override
                    public void onResult(boolean b) {
                        if (!activity.isNull("" + share_info.get("id"))) {
                            if (b) {
                                recordShare(share_info);
                                addShareNum(share_info.get("id") + "");
                            } else {
                                activity.toast("分享失败");
                            }
                        }
                    }
                });
                // shareToChat shares to a chat; the moments button uses shareToMoments with the same payload.
                WeChatShare.shareToChat(activity, sharetoInfo);
            }
        });

        wechatCircleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.img_temp_icon);
                // Uses the same payload and result handling as the chat button; only the share
                // call differs, and recordShare reports share_type weixin for both.
                WeChatShare.ShareInfo sharetoInfo = new WeChatShare.ShareInfo(share_info.get("title") + "", share_info.get("url") + "", bitmap);
                WeChatShare.setShareListener(new WeChatShareListener() {
                    @Override
                    public void onResult(boolean b) {
                        if (!activity.isNull(share_info.get("id") + "")) {
                            if (b) {
                                recordShare(share_info);
                                addShareNum(share_info.get("id") + "");
                            } else {
                                activity.toast("分享失败");
                            }
                        }
                    }
                });
                WeChatShare.shareToMoments(activity, sharetoInfo);
            }
        });

        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((Integer) share_info.get("type")).intValue();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The parameter shadows the field, so the outer class reference is needed to reach
                // the AlertDialog.
                ShareDialog.this.dialog.dismiss();
            }
        })
        ;

        // dialog is assigned only here, after the button listeners were set. They read it on
        // click, by which time it is in place.
        dialog = builder.create();
        dialog.show();
    }

    //网络请求
    private void recordShare(Map<String, Object> share_info) {
        // Each guard skips the request but still shows the success toast, because the WeChat share
        // itself already succeeded. The log line tells which guard was hit.
        if (activity.isNull("" + share_info.get("id"))) {
            activity.toast("分享成功！");
            Log.e(">>>", "shareAdd: id is NULL");
            return;
        }
        if (activity.isNull(UserCache.token)) {
            activity.toast("分享成功！");
            Log.e(">>>", "shareAdd: token is NULL");
            return;
        }
        if (activity.isNull("" + share_info.get("isMoney"))) {
            activity.toast("分享成功！");
            Log.e(">>>", "shareAdd: isMoney is NULL");
            return;
        }
        // The check compares with the string 1, so a map value stored as the Integer 1 counts as
        // not 1 and no request is made.
        if (!share_info.get("isMoney").equals("1")) {
            activity.toast("分享成功！");
            Log.e(">>>", "shareAdd: isMoney is not 1");
            return;
        }

        // The handler reads status and msg from the JSON text. Status 0 shows the success toast,
        // any other status shows msg, and an error or unparsable result falls through to the
        // failure toast.
        com.kongzue.a.a_2.a(activity, "/api/Index/share",
                new f()
                        .a("token", UserCache.token)
                        .a("id", share_info.get("id") + "")
                        .a("share_type", "weixin"),
                new com.kongzue.a.b.c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        try {
                            if (error == null) {
                                JSONObject object = new JSONObject(result);
                                int status = object.getInt("status");
                                String msg = object.getString("msg");
                                if (status == 0) {
                                    activity.toast("分享成功！");
                                    return;
                                }
                                activity.toast(msg);
                                return;
                            }
                        } catch (Exception ignored) {

                        }
                        activity.toast("分享失败");
                    }
                });
    }
    
    /**
     * Public, but it needs the activity set by show. The response is parsed and its values
     * dropped, and any error is swallowed, so this call gives the user no feedback.
     */
    public void addShareNum(String id) {
        com.kongzue.a.a_2.a(activity, "/api/Home/addShareNum",
                new f()
                        .a("id", id)
                        .a("type", "share"),
                new com.kongzue.a.b.c_2() {
                    @Override
                    public void a(String result, Exception error) {
                        try {
                            if (error == null) {
                                JSONObject object = new JSONObject(result);
                                object.getInt("status");
                                object.getString("msg");
                            }
                        } catch (Exception ignored) {

                        }
                    }
                });
    }
}
