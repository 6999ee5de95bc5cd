/* Stand-in for the obfuscated kongzue activity/fragment framework, written from the app's calls:
 * string preferences kept in the app's SharedPreferences files (one file per group name). */
package com.kongzue.baseframework.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    private static final Preferences INSTANCE = new Preferences();

    private Preferences() {
    }

    /** The shared instance. */
    public static Preferences getInstance() {
        return INSTANCE;
    }

    /** Reads the string under key from the preference file; "" when it is not set. */
    public String getString(Context context, String file, String key) {
        return prefs(context, file).getString(key, "");
    }

    /** Writes the string under key into the preference file (a null value removes the key). */
    public void putString(Context context, String file, String key, String value) {
        SharedPreferences.Editor editor = prefs(context, file).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }

    private SharedPreferences prefs(Context context, String file) {
        return context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
