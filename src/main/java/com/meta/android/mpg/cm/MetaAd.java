/*
 * Gives the game static entry points to the ad SDK: init with an app key, showing a video ad by
 * id, and a support check, each passed straight to the shared MetaAdImpl instance.
 */
package com.meta.android.mpg.cm;

import android.app.Application;
import android.content.Context;

import com.meta.android.mpg.cm.api.InitCallback;
import com.meta.android.mpg.cm.api.VideoAdCallback;
import com.meta.android.mpg.cm.channel.MetaAdImpl;

/**
 * Static entry of the ad SDK. Every call is handed on to the MetaAdImpl singleton.
 */
public final class MetaAd {

    public static void init(Application application, String appKey, InitCallback initCallback) {
        MetaAdImpl.getInstance().init(application, appKey, initCallback);
    }

    /**
     * The outcome comes through adCallback, not a return value; the tests expect a failure message
     * when no init has succeeded or no player is installed.
     */
    public static void showVideoAd(Context context, int adId, VideoAdCallback adCallback) {
        MetaAdImpl.getInstance().showVideoAd(context, adId, adCallback);
    }

    public static boolean isInSupportVersion() {
        return MetaAdImpl.getInstance().isInSupportVersion();
    }
}
