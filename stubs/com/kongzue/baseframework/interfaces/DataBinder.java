/* Stand-in for the obfuscated kongzue activity/fragment framework, written from the app's calls:
 * binder of the single-layout list adapter (SimpleListAdapter) with a typed row D: createHolder(View)
 * makes the holder of a newly inflated row view once, bind(...) binds a row to the holder each time
 * the view is shown. */
package com.kongzue.baseframework.interfaces;

import android.view.View;

public interface DataBinder<T, D> {
    /** Creates the holder of a newly inflated row view. */
    T createHolder(View view);

    /** Binds the row at position to its holder. */
    void bind(T holder, D data, int position);
}
