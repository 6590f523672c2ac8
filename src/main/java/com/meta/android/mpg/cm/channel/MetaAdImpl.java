/*
 * Singleton ad API that verifies the app key over the network and then shows video ads by starting
 * an activity in another package through an implicit intent. init records the application and key,
 * resolves the channel package through CachePathResolver, and calls AppVerifier; only its
 * onSuccess sets initialized and registers VideoAdManager, so showVideoAd before that reports
 * "uninitialized verification". showVideoAd nests package, key and ad position in an inner intent,
 * targets the channel-specific action if it resolves and otherwise the default action, and passes
 * the callback to VideoAdManager before starting the activity. Results reach callers as plain
 * strings that MainActivity compares by value.
 */
package com.meta.android.mpg.cm.channel;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.meta.android.mpg.cm.api.InitCallback;
import com.meta.android.mpg.cm.api.MetaAdApi;
import com.meta.android.mpg.cm.api.VideoAdCallback;
import com.meta.android.mpg.cm.network.HttpClient;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MetaAdImpl implements MetaAdApi {

    /**
     * Filled by setupChannel; empty unless the app runs inside the channel path.
     */
    private String channelPackage;

    /**
     * Derived from channelPackage in setupChannel; empty whenever channelPackage is empty.
     */
    private String wrapperAction;

    private Application application;

    private String appKey;

    /**
     * False until a verification succeeds; any later onError sets it back to false, so a failed
     * re-init also blocks showVideoAd.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final MetaAdApi instance = new MetaAdImpl();
    }

    private MetaAdImpl() {
    }

    public static MetaAdApi getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void init(final Application application, final String appKey, final InitCallback initCallback) {
        this.application = application;
        this.appKey = appKey;
        // Must follow the assignment of application, since setupChannel does nothing while
        // application is null.
        setupChannel();
        AppVerifier.verify(application.getPackageName(), appKey, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess() {
                initialized.set(true);
                VideoAdManager.getInstance().register(application);
                if (initCallback != null) {
                    initCallback.onInitialized("success");
                }
            }

            @Override
            public void onError(String errorMsg) {
                initialized.set(false);
                if (initCallback != null) {
                    String errorDesc = "network error";
                    // Any message containing "errCode", the form HttpClient builds for a non-zero
                    // code such as "errCode: 403", is reported as "verification failed";
                    // everything else as "network error".
                    if (errorMsg.contains("errCode")) {
                        errorDesc = "verification failed";
                    }
                    initCallback.onInitialized(errorDesc);
                }
            }
        });
    }

    @Override
    public void showVideoAd(Context context, int adId, VideoAdCallback adCallback) {
        if (!initialized.get()) {
            if (adCallback != null) {
                adCallback.onVideoShowFail("uninitialized verification");
            }
            return;
        }
        if (context == null) {
            if (adCallback != null) {
                adCallback.onVideoShowFail("paramter invalid");
            }
            return;
        }

        // The inner intent carries the caller's package, the app key and the ad position, and is
        // nested in the outer intent as EXTRA_INTENT.
        final Intent paramIntent = new Intent();
        paramIntent.putExtra("mpg_cm_pkg", context.getPackageName());
        paramIntent.putExtra("mpg_cm_key", appKey);
        paramIntent.putExtra("mpg_cm_pos", adId);

        final Intent videoIntent = new Intent();
        videoIntent.putExtra(Intent.EXTRA_INTENT, paramIntent);
        // NEW_TASK lets startActivity work when the context is not an activity.
        videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The channel-specific action is tried first; the default action is only a fallback.
        if (canStartWrapperAction()) {
            videoIntent.setAction(getWrapperAction());

            startVideoActivity(context, adCallback, videoIntent);

        } else if (canStartDefaultWrapper()) {
            videoIntent.setAction("com.meta.mpg.cm.wrapper");

            startVideoActivity(context, adCallback, videoIntent);
        } else {
            if (adCallback != null) {
                adCallback.onVideoShowFail("version not support");
            }
        }
    }

    @Override
    public boolean isInSupportVersion() {
        // True if either action resolves; this is the same test showVideoAd uses to pick an
        // action.
        return canStartDefaultWrapper() || canStartWrapperAction();
    }

    @Override
    public String getApiVersion() {
        return "v1.0.3";
    }

    private void startVideoActivity(Context context, VideoAdCallback adCallback, Intent intent) {
        if (context == null || intent == null) {
            if (adCallback != null) {
                adCallback.onVideoShowFail("paramter invalid");
            }
            return;
        }
        // The callback is handed over before the activity starts, so it is in place when the ad
        // screen begins.
        VideoAdManager.getInstance().setVideoAdCallback(adCallback);
        context.startActivity(intent);
    }

    private boolean canResolveIntent(Context context, final Intent intent) {
        if (context != null && intent != null) {
            try {
                final PackageManager pm = context.getPackageManager();
                // MATCH_DEFAULT_ONLY limits the query to activities that an implicit startActivity
                // would launch; any Throwable during the query counts as unresolved.
                List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                return list != null && !list.isEmpty();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean canStartDefaultWrapper() {
        if (application != null) {
            Intent defaultWrapperIntent = new Intent("com.meta.mpg.cm.wrapper");
            defaultWrapperIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return canResolveIntent(application, defaultWrapperIntent);
        }
        return false;
    }

    private boolean canStartWrapperAction() {
        if (application != null && !TextUtils.isEmpty(wrapperAction)) {
            Intent wrapperIntent = new Intent(wrapperAction);
            wrapperIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return canResolveIntent(application, wrapperIntent);
        }
        return false;
    }

    private void setupChannel() {
        if (application != null) {
            CachePathResolver.initChannelPackage(application);

            this.channelPackage = getChannelPackage();
            this.wrapperAction = getWrapperAction();
        }
    }

    public String getChannelPackage() {
        String pkg = CachePathResolver.getChannelPackage();
        // Empty unless inside the channel path, even though CachePathResolver stores the app's own
        // package outside it.
        if (CachePathResolver.isInChannelPath() && !TextUtils.isEmpty(pkg)) {
            return pkg;
        }
        return "";
    }

    public String getWrapperAction() {
        if (!TextUtils.isEmpty(channelPackage)) {
            // Example: channel package "p.q" gives the action "p.q.mpg.cm.wrapper".
            return channelPackage + ".mpg.cm.wrapper";
        }
        return "";
    }
}
