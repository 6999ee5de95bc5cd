/*
 * Single-method callback that receives one integer code from the caller.
 */
package com.elbetra.app.callback;

public interface CodeCallback {
    void onCode(int code);
}
