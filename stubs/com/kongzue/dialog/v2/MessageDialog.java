/*
 * Stand-in for the kongzue dialog library's (v2) MessageDialog, written from the app's calls:
 * MessageDialog.show(activity, title, message, okText, okListener) tells the user something
 * ("您未安装微信，请下载微信后再试" / "知道了", the version "2.1.2" / "确定"). Its one button closes the
 * dialog and calls the DialogInterface.OnClickListener (which = BUTTON_POSITIVE). A null button
 * text reads "确定".
 * It is a plain android.app.AlertDialog (title, message in android:id/message, one button), so
 * Robolectric's ShadowDialog / ShadowAlertDialog see it.
 */
package com.kongzue.dialog.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MessageDialog {

    private MessageDialog() {
    }

    public static void show(Context context, String title, String message,
                            String okText, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText == null ? "确定" : okText, okListener)
                .show();
    }
}
