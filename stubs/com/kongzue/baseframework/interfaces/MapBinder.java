/* Stand-in for the obfuscated kongzue activity/fragment framework, written from the app's calls:
 * binder of the single-layout list adapter (SimpleListAdapter) whose rows are maps:
 * createHolder(View) makes the holder of a newly inflated row view once, bind(...) binds a row's map
 * to the holder each time the view is shown. */
package com.kongzue.baseframework.interfaces;

import android.view.View;

import java.util.Map;

public interface MapBinder<T> {
    /** Creates the holder of a newly inflated row view. */
    T createHolder(View view);

    /** Binds the row at position to its holder. */
    void bind(T holder, Map<String, Object> data, int position);
}
