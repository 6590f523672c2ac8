/*
 * Declares the ad SDK's operations: init and showVideoAd answer through callbacks, while the
 * support check and API version return directly.
 */
package com.meta.android.mpg.cm.api;

import android.app.Application;
import android.content.Context;

public interface MetaAdApi {

    void init(Application application, String appKey, InitCallback initCallback);

    void showVideoAd(Context context, int adId, VideoAdCallback adCallback);

    boolean isInSupportVersion();

    String getApiVersion();
}
