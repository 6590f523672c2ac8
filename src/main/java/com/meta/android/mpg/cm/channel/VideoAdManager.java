package com.meta.android.mpg.cm.channel;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.meta.android.mpg.cm.api.VideoAdCallback;

/**
 * Receives the events that the channel app's video player broadcasts back to the game's package
 * and hands each to the callback of the ad being shown.
 */
public final class VideoAdManager {

    private static final String TAG = "VideoAdManager";

    // The player sends this action to the package in "mpg_cm_pkg", with the extra "event" and,
    // for "fail", "msg", and for "close", "completeShow".
    private static final String ACTION_VIDEO_EVENT = "com.meta.mpg.cm.VIDEO_EVENT";

    private static final VideoAdManager instance = new VideoAdManager();

    private VideoAdCallback videoAdCallback;

    private Application application;

    public static VideoAdManager getInstance() {
        return instance;
    }

    public void setVideoAdCallback(VideoAdCallback videoAdCallback) {
        this.videoAdCallback = videoAdCallback;
    }

    public void register(Application application) {
        if (this.application == application) {
            return;
        }
        this.application = application;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String event = intent.getStringExtra("event");
                Log.d(TAG, "video event " + event);
                VideoAdCallback callback = videoAdCallback;
                if (callback == null || event == null) {
                    return;
                }
                switch (event) {
                    case "show":
                        callback.onVideoShow();
                        break;
                    case "skip":
                        callback.onVideoShowSkip();
                        break;
                    case "fail":
                        callback.onVideoShowFail(intent.getStringExtra("msg"));
                        break;
                    case "reward":
                        callback.onVideoReward();
                        break;
                    case "close":
                        callback.onVideoClose(intent.getBooleanExtra("completeShow", false));
                        break;
                    case "click":
                        callback.onVideoClick();
                        break;
                    default:
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_VIDEO_EVENT);
        // The sender is another app, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            application.registerReceiver(receiver, filter);
        }
    }
}
