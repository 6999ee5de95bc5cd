/*
 * Stand-in for the kongzue dialog library's (v2) SelectDialog, written from the app's calls:
 * SelectDialog.show(activity, title, message, okText, okListener, cancelText, cancelListener) asks
 * the user to confirm ("删除" / "取消", "确认退出" / "取消", "直接下载" / "取消"...). Each button
 * closes the dialog and calls its DialogInterface.OnClickListener (which = BUTTON_POSITIVE or
 * BUTTON_NEGATIVE). Button texts left null read "确定" and "取消".
 * It is a plain android.app.AlertDialog (title, message in android:id/message, two buttons), so
 * Robolectric's ShadowDialog / ShadowAlertDialog see it.
 */
package com.kongzue.dialog.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SelectDialog {

    private SelectDialog() {
    }

    public static void show(Context context, String title, String message,
                            String okText, DialogInterface.OnClickListener okListener,
                            String cancelText, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText == null ? "确定" : okText, okListener)
                .setNegativeButton(cancelText == null ? "取消" : cancelText, cancelListener)
                .show();
    }
}
