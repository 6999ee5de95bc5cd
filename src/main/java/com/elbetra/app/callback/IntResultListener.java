/*
 * Receives set-default, edit and delete actions, each carrying an integer value.
 */
package com.elbetra.app.callback;

public interface IntResultListener {
    void onSetDefault(int value);
    void onEdit(int value);
    void onDelete(int value);
}
