package com.elbetra.app.util.views;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.kongzue.baseframework.BaseActivity;

/**
 * A sheet at the bottom of the screen, as wide as the screen and three fifths of its height, for
 * pickers such as the region picker. The caller sets the content view and shows it.
 */
public class AppDialog extends Dialog {

    public AppDialog(BaseActivity activity) {
        super(activity);
        // This must run before any content is set, because requesting a window feature afterwards
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The size is applied once the content is set, because setContentView resets the window
        // layout.
        Window window = getWindow();
        if (window != null) {
            // The multiplication comes before the division, so integer math loses under a pixel. A
            // 1920-pixel display gives a 1152-pixel sheet.
            int height = getContext().getResources().getDisplayMetrics().heightPixels * 3 / 5;
            // MATCH_PARENT makes the sheet as wide as the screen.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
        }
    }
}
