/*
 * Stand-in for the kongzue dialog library's (v2) InputDialog, written from the app's calls:
 *   InputDialog.show(activity, title, message or null, okText, okListener, cancelText, cancelListener)
 *       shows a text-input dialog at once and returns it;
 *   InputDialog.build(...same arguments...) makes one that showDialog() shows later;
 *   .setInputInfo(new InputInfo().setInputType(...).setMAX_LENGTH(n)) sets the field's input type
 *       and length limit (also on a dialog already showing) and returns the dialog;
 *   .doDismiss() closes it.
 * OK calls InputDialogOkButtonClickListener.onClick(dialog, text) and leaves the dialog open: the
 * callers validate the text, show a tip for a wrong one and close the dialog themselves when they
 * accept it. Cancel closes the dialog and calls its DialogInterface.OnClickListener. Button texts
 * left null read "确定" and "取消". The input type is given to the field as it is.
 * The dialog is a plain android.app.AlertDialog (title, message in android:id/message, an EditText,
 * two buttons), so Robolectric's ShadowDialog / ShadowAlertDialog see it.
 */
package com.kongzue.dialog.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.kongzue.dialog.listener.InputDialogOkButtonClickListener;
import com.kongzue.dialog.util.InputInfo;

public class InputDialog {

    private final AlertDialog dialog;
    private final EditText editText;
    private final InputDialogOkButtonClickListener okListener;

    private InputDialog(Context context, String title, String message,
                        String okText, InputDialogOkButtonClickListener okListener,
                        String cancelText, DialogInterface.OnClickListener cancelListener) {
        this.okListener = okListener;
        editText = new EditText(context);
        editText.setSingleLine(true);
        FrameLayout box = new FrameLayout(context);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad / 2, pad, 0);
        box.addView(editText);
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(box)
                // Listener set after show(), so that OK does not close the dialog.
                .setPositiveButton(okText == null ? "确定" : okText, null)
                .setNegativeButton(cancelText == null ? "取消" : cancelText, cancelListener)
                .create();
    }

    public static InputDialog build(Context context, String title, String message,
                                    String okText, InputDialogOkButtonClickListener okListener,
                                    String cancelText, DialogInterface.OnClickListener cancelListener) {
        return new InputDialog(context, title, message, okText, okListener, cancelText, cancelListener);
    }

    public static InputDialog show(Context context, String title, String message,
                                   String okText, InputDialogOkButtonClickListener okListener,
                                   String cancelText, DialogInterface.OnClickListener cancelListener) {
        InputDialog inputDialog = build(context, title, message, okText, okListener, cancelText, cancelListener);
        inputDialog.showDialog();
        return inputDialog;
    }

    public void showDialog() {
        dialog.show();
        // The buttons exist once the dialog has been shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(dialog, editText.getText().toString());
                }
            }
        });
    }

    public InputDialog setInputInfo(InputInfo inputInfo) {
        if (inputInfo == null) {
            return this;
        }
        if (inputInfo.getInputType() != 0) {
            editText.setInputType(inputInfo.getInputType());
        }
        if (inputInfo.getMAX_LENGTH() > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputInfo.getMAX_LENGTH())});
        }
        return this;
    }

    public void doDismiss() {
        WaitDialog.dismissQuietly(dialog);
    }
}
