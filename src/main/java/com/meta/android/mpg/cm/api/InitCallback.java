package com.meta.android.mpg.cm.api;

public interface InitCallback {

    // msg is "success", "verification failed" or "network error".
    void onInitialized(String msg);
}
