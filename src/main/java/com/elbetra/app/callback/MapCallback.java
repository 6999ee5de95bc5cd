/*
 * Receives one map of string keys to object values per call.
 */
package com.elbetra.app.callback;

import java.util.Map;

public interface MapCallback {
    public void onData(Map<String, Object> map);
}
