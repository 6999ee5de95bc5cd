/*
 * Delivers one success result of type E, which callers may leave null.
 */
package com.elbetra.app.callback;

public interface ResultCallback<E> {
    public void onSuccess(E content);
}
