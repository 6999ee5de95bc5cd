/*
 * Stand-in for the kongzue dialog library's (v2) life-cycle listener, written from the app's calls:
 * callers chain TipDialog.show(...).setDialogLifeCycleListener(new DialogLifeCycleListener() {...})
 * and mostly act in onDismiss() (close the screen once the user has seen the tip).
 */
package com.kongzue.dialog.listener;

import android.app.Dialog;

public interface DialogLifeCycleListener {

    /** The dialog has been created. */
    void onCreate(Dialog dialog);

    /** The dialog is on screen. */
    void onShow(Dialog dialog);

    /** The dialog has gone, by its own timer, by the user or by code. */
    void onDismiss();
}
