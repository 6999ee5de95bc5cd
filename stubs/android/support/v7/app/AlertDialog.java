/*
 * Stand-in for the support library's android.support.v7.app.AlertDialog (appcompat-v7, which does
 * not resolve here), written from ShareDialog's calls: new AlertDialog.Builder(activity),
 * builder.setView(contentView), builder.setNegativeButton("取消", listener), builder.create(), then
 * dialog.show() and dialog.dismiss(). It wraps the platform android.app.AlertDialog(.Builder), so
 * the dialog on screen is a plain android.app.AlertDialog that Robolectric's ShadowDialog /
 * ShadowAlertDialog see.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Unlike the support library's AlertDialog, this is no Dialog; it wraps a platform one.
 */
public class AlertDialog {

    private final android.app.AlertDialog dialog;

    private AlertDialog(android.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {

        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setView(View view) {
            builder.setView(view);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public AlertDialog create() {
            return new AlertDialog(builder.create());
        }
    }
}
