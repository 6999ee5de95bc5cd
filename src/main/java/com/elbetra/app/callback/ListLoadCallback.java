/*
 * Reports a loaded list, an empty result, or an error message.
 */
package com.elbetra.app.callback;

public interface ListLoadCallback<E> {
    void onLoaded(E list);
    void onEmpty();
    void onError(String msg);
}
