/*
 * Stand-in for the kongzue dialog library's (v2) TipDialog, written from the app's calls:
 *   TipDialog.show(activity, text)                 a warning tip,
 *   TipDialog.show(activity, text, type)           type 0 = warning (server messages, "请先登录"),
 *                                                  1 = error ("网络错误，请稍候重试", "定位失败"),
 *                                                  2 = success ("添加成功！", "已删除"),
 *   TipDialog.show(activity, text, howLong, type)  howLong 0 = short, 1 = long ("支付成功！", "已提交"),
 * each returning the tip, on which callers chain setDialogLifeCycleListener(...) and act in
 * onDismiss() (mostly finish the screen once the user has seen the message).
 * The tip shows its text with an icon for its type, takes the place of a WaitDialog still showing,
 * and dismisses itself after its duration (short 1.5 s, long 3 s) through the main looper; the user
 * may close it earlier. It is a plain android.app.AlertDialog with the text as its message
 * (android:id/message), so Robolectric's ShadowDialog / ShadowAlertDialog see it.
 */
package com.kongzue.dialog.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.kongzue.dialog.listener.DialogLifeCycleListener;

public class TipDialog {

    private static final long SHORT_MILLIS = 1500;
    private static final long LONG_MILLIS = 3000;

    private final AlertDialog dialog;
    private DialogLifeCycleListener lifeCycleListener;

    private TipDialog(Context context, String text, int howLong, int type) {
        ImageView icon = new ImageView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        icon.setPadding(pad, pad, pad, pad);
        if (type == 2) {
            icon.setImageResource(android.R.drawable.checkbox_on_background);
        } else if (type == 1) {
            icon.setImageResource(android.R.drawable.ic_delete);
        } else {
            icon.setImageResource(android.R.drawable.ic_dialog_alert);
        }
        dialog = new AlertDialog.Builder(context)
                .setMessage(text)
                .setView(icon)
                .create();
        // Both listeners are called by the dialog after show() has returned, so a listener that
        // the caller chains on the returned tip is in place by then.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (lifeCycleListener != null) {
                    lifeCycleListener.onShow(dialog);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (lifeCycleListener != null) {
                    lifeCycleListener.onDismiss();
                }
            }
        });
        WaitDialog.dismiss();
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                WaitDialog.dismissQuietly(dialog);
            }
        }, howLong == 1 ? LONG_MILLIS : SHORT_MILLIS);
    }

    public static TipDialog show(Context context, String text) {
        return new TipDialog(context, text, 0, 0);
    }

    public static TipDialog show(Context context, String text, int type) {
        return new TipDialog(context, text, 0, type);
    }

    public static TipDialog show(Context context, String text, int howLong, int type) {
        return new TipDialog(context, text, howLong, type);
    }

    /**
     * The tip was created before the caller could chain this, so onCreate is called here; onShow
     * and onDismiss follow from the dialog.
     */
    public TipDialog setDialogLifeCycleListener(DialogLifeCycleListener listener) {
        lifeCycleListener = listener;
        if (listener != null) {
            listener.onCreate(dialog);
        }
        return this;
    }
}
