/* Stand-in for the obfuscated kongzue activity/fragment framework, written from the app's calls:
 * holder factory and binder of the multi-type list adapter (SimpleListAdapter built with a
 * type-to-layout map). The row's type is the Integer under the row map's "type" key. */
package com.kongzue.baseframework.interfaces;

import android.view.View;

import java.util.Map;

public interface MultiTypeBinder {
    /** Creates the holder of a newly inflated view of the given type. */
    Object createHolder(int viewType, View view);

    /** Binds the row at position (of the given type) to its holder. */
    void bind(int viewType, Object holder, Map<String, Object> data, int position);
}
