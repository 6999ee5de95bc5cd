/* Stand-in for the obfuscated kongzue HTTP/JSON library (debug log), written from the app's calls. */
package com.kongzue.a.c;

import android.util.Log;

public class b_2 {
    public static void a(String message) {
        Log.d(">>>", String.valueOf(message));
    }
}
