/* Stand-in for the obfuscated kongzue activity/fragment framework, written from the app's calls:
 * holder factory and binder of the multi-type list adapter (com.kongzue.baseframework.a_2 built with
 * a type-to-layout map). The row's type is the Integer under the row map's "type" key. */
package com.kongzue.baseframework.a;

import android.view.View;

import java.util.Map;

public interface h {
    /** Creates the holder of a newly inflated view of the given type. */
    Object a(int viewType, View view);

    /** Binds the row at position (of the given type) to its holder. */
    void a(int viewType, Object holder, Map<String, Object> data, int position);
}
