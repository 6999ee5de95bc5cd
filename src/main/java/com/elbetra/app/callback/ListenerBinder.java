/*
 * Receives a picked province, city and district as three AreaItem values.
 */
package com.elbetra.app.callback;

import com.elbetra.app.util.area.AreaItem;

public interface ListenerBinder {
    void onPicked(AreaItem province, AreaItem city, AreaItem district);
}
