/*
 * Stand-in for the kongzue dialog library's (v2) Notification, written from the app's calls:
 * Notification.show(activity, 0, "登录失败", 3) tells the user that a WeChat sign-in, a registration
 * or an SMS code request failed. The text is shown in a Toast; a new text with the same id takes
 * the place of the one still showing. type (3 where the app reports a failure) is the library's
 * display style, which a Toast has no form for.
 */
package com.kongzue.dialog.v2;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class Notification {

    private static final Map<Integer, Toast> shown = new HashMap<>();

    private Notification() {
    }

    public static void show(Context context, int id, String text, int type) {
        Toast previous = shown.remove(id);
        if (previous != null) {
            previous.cancel();
        }
        Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
        shown.put(id, toast);
        toast.show();
    }
}
