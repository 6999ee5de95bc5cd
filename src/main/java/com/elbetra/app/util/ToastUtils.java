package com.elbetra.app.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    /**
     * A short system toast; safe to call from a screen that is about to change.
     */
    public static void show(Context context, String text) {
        // The application context outlives the calling screen, so the toast holds no activity.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
