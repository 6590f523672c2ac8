/*
 * Receives a video ad's events, from show, skip or failure through reward, close and click.
 */
package com.meta.android.mpg.cm.api;

public interface VideoAdCallback {

    void onVideoShow();

    void onVideoShowSkip();

    void onVideoShowFail(String msg);

    void onVideoReward();

    void onVideoClose(boolean completeShow);

    void onVideoClick();
}
