/*
 * Stand-in for the kongzue dialog library's (v2) InputDialog OK-button listener, written from the
 * app's calls: onClick(Dialog dialog, String inputText) gets the input dialog and its text. The OK
 * button does not close the dialog by itself; callers validate the text and call dialog.dismiss()
 * (or InputDialog.doDismiss()) when they accept it.
 */
package com.kongzue.dialog.listener;

import android.app.Dialog;

public interface InputDialogOkButtonClickListener {

    void onClick(Dialog dialog, String inputText);
}
