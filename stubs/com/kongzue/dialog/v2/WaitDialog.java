/*
 * Stand-in for the kongzue dialog library's (v2) WaitDialog, written from the app's calls:
 * WaitDialog.show(activity, "请稍候...") opens a busy dialog (a spinning progress under the text)
 * before a request, and the static WaitDialog.dismiss() closes it from the request's callback. One
 * wait dialog is shown at a time: a new show() replaces the one still open, dismiss() with none open
 * does nothing, and a TipDialog takes the place of a wait dialog still showing. The user cannot
 * cancel it; it stays until dismiss().
 * It is a plain android.app.AlertDialog with the text as its message (android:id/message), so
 * Robolectric's ShadowDialog / ShadowAlertDialog see it.
 */
package com.kongzue.dialog.v2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class WaitDialog {

    private static AlertDialog current;

    private WaitDialog() {
    }

    public static void show(Context context, String text) {
        dismiss();
        LinearLayout box = new LinearLayout(context);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        box.addView(new ProgressBar(context));
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(text)
                .setView(box)
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        current = dialog;
        dialog.show();
    }

    public static void dismiss() {
        AlertDialog dialog = current;
        current = null;
        dismissQuietly(dialog);
    }

    /**
     * Dismisses a dialog that may outlive its screen: a screen closed while the dialog was up has
     * already taken the window away, and dismissing then only needs to be skipped.
     */
    static void dismissQuietly(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException windowAlreadyGone) {
            // "View not attached to window manager": nothing left to close.
        }
    }
}
