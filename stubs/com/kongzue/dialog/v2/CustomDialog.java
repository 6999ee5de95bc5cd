/*
 * Stand-in for the kongzue dialog library's (v2) CustomDialog, written from the app's calls:
 * CustomDialog.show(activity, R.layout.dialog_refund, new CustomDialog.BindView() {...}) inflates
 * the layout, hands the inflated view to onBind(View) (the caller looks up its fields and buttons
 * there), then shows it in a dialog and returns. Callers then size the window through
 * getAlertDialog().getWindow(), call getAlertDialog().setCancelable(true) / dismiss(), and close it
 * with doDismiss(). The layout's own buttons are the dialog's only buttons.
 * The dialog is a plain android.app.AlertDialog holding the view, so Robolectric's ShadowDialog /
 * ShadowAlertDialog see it.
 */
package com.kongzue.dialog.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class CustomDialog {

    /** Receives the inflated layout before the dialog is shown. */
    public interface BindView {
        void onBind(View v);
    }

    private final AlertDialog alertDialog;

    private CustomDialog(Context context, int layoutId, BindView bindView) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        if (bindView != null) {
            bindView.onBind(view);
        }
        alertDialog = new AlertDialog.Builder(context)
                .setView(view)
                .create();
        alertDialog.show();
    }

    public static CustomDialog show(Context context, int layoutId, BindView bindView) {
        return new CustomDialog(context, layoutId, bindView);
    }

    public AlertDialog getAlertDialog() {
        return alertDialog;
    }

    public void doDismiss() {
        WaitDialog.dismissQuietly(alertDialog);
    }
}
