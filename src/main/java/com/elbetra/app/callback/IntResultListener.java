package com.elbetra.app.callback;

public interface IntResultListener {
    void onResult(int value);
    void onProgress(int value);
    void onChange(int value);
}
