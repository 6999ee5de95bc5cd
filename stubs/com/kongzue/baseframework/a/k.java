/* Stand-in for the obfuscated kongzue activity/fragment framework, written from the app's calls:
 * binder of the single-layout list adapter (com.kongzue.baseframework.a_2) whose rows are maps:
 * b(View) makes the holder of a newly inflated row view once, a(...) binds a row's map to the holder
 * each time the view is shown. */
package com.kongzue.baseframework.a;

import android.view.View;

import java.util.Map;

public interface k<T> {
    /** Creates the holder of a newly inflated row view. */
    T b(View view);

    /** Binds the row at position to its holder. */
    void a(T holder, Map<String, Object> data, int position);
}
