/*
 * Receives one string key and string value pair per call.
 */
package com.elbetra.app.callback;

public interface PairCallback {
    void onEntry(String key, String value);
}
