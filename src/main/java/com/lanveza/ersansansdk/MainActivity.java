/*
 * Unity player activity that offers static entry points for the game script: reward and
 * full-screen video ads through MetaAd, device vibration, and two values taken from
 * UnionApplication (a date gate and a time switch). onCreate stores the instance in mContext; the
 * ad and vibration helpers dereference it, so they may only be called after the activity has been
 * created. Ad calls move to the UI thread and pass an integer ad id that UnionApplication parsed
 * from the manifest. Only a reward callback on the reward video sends WatchVideoSuccess back to
 * the Unity object SochoSdk; failures, closes and skips are only logged.
 */
package com.lanveza.ersansansdk;

import android.app.Activity;
import android.app.Service;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.meta.android.mpg.cm.MetaAd;
import com.meta.android.mpg.cm.api.VideoAdCallback;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zenbevio.lifecycle.AppShutdown;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Set in onCreate; read by playRewardVideo, playFullVideo, playVibrate and stopVibrate.
     */
    private static Activity mContext;
    private static final String TAG = "UnionApplication";
    private static boolean mHasShowDownloadActive = false;
    private static boolean mHasShowIntersitialAd = false;

    private static String fullscreen_video_ad_code_id = "";

    private static int orien_dir = 0;

    private static long startTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Handed this activity before super.onCreate runs, ahead of the Unity player setup done in
        // the superclass.
        AppShutdown.setup(this);
        super.onCreate(savedInstanceState);
        mContext = this;
        // Only logs; isCheckLocation comes from the APP_CHECK_LOC meta-data.
        if (UnionApplication.isCheckLocation) {
            Log.d(TAG, "CityUtils.initAllSdk1111111111");
        }
    }

    /**
     * Returns 1 once the current time is past the start of the APP_ACTIVE_TIME day, parsed as
     * yyyy-MM-dd in the device time zone. Otherwise, and when APP_ACTIVE_TIME is missing or not
     * in that form, it returns 0.
     */
    public static int IsNeedLoadSplash() {
        int _result = 0;
        //获得当前日期时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // UnionApplication builds this string by concatenation, so a missing APP_ACTIVE_TIME
        // arrives as the text "null", which fails to parse and returns 0 here.
        String str1 = UnionApplication.game_active_time;
        Date dt1 = null;
        try {
            dt1 = sdf.parse(str1);
        } catch (ParseException e) {
            e.printStackTrace();
            return _result;
        }
        Date curDate = new Date(System.currentTimeMillis());
        Log.i("TToast", "toast msg: " + curDate.getTime() + "dt1.getTime()==" + dt1.getTime()+",str1=="+str1);
        // The parsed value is midnight at the start of the given day, so the result turns to 1
        // from the first millisecond after that midnight, including the rest of that same day.
        if (curDate.getTime() > dt1.getTime()) {
            _result = 1;
            Log.d(TAG,"IsNeedLoadSplash==1");
        } else {
            _result = 0;
        }
        return _result;
    }

    /**
     * When isCheckLocation is on, forces isTimeOn to false; when it is off the flag is left as it
     * is.
     */
    public static void checkIsTimeOn() {
        Log.i(TAG, "checkIsTimeOn000000000");
        if (UnionApplication.isCheckLocation) {
            Log.i(TAG, "checkIsTimeOn1111111111111111");
            UnionApplication.isTimeOn = false;
        }
    }

    public static int getTimeOn() {

        // isTimeOn is a boxed Boolean, unboxed here and mapped to 1 or 0 for the caller.
        return (UnionApplication.isTimeOn) ? 1 : 0;
    }

    // 播放激励视频
    public static void playRewardVideo() {
        // Runs on the UI thread, so the caller may be on another thread; game_adId_video is the
        // number parsed from APP_ADID_JILI_SHIPIN, or 1111111 when that parse failed.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MetaAd.showVideoAd(MainActivity.mContext, UnionApplication.game_adId_video, new VideoAdCallback() {
                    @Override
                    public void onVideoShow() {
                        Log.d(TAG, "onVideoShow.......");
                    }

                    @Override
                    public void onVideoShowSkip() {
                        Log.d(TAG, "onVideoShowSkip.......");
                    }

                    @Override
                    public void onVideoShowFail(String msg) {
                        // These strings match those sent by MetaAdImpl.showVideoAd: the first when
                        // verification has not succeeded, the second when neither wrapper activity
                        // resolves. Other messages, such as "paramter invalid", fall through
                        // without a log.
                        if ("uninitialized verification".equals(msg)) {
                            Log.d(TAG, "uninitialized verification.......");
                        } else if ("version not support".equals(msg)) {
                            Log.d(TAG, "version not support.......");

                            // Only logs; re-checks whether either wrapper action resolves at this
                            // moment.
                            if (MetaAd.isInSupportVersion()) {
                                Log.d(TAG, "isInSupportVersion==");

                            } else{
                                Log.d(TAG, "nottttt InSupportVersion==");
                            }
                        }

                    }

                    @Override
                    public void onVideoReward() {
                        Log.d(TAG, "onVideoReward success give reward.......");
                        // The one place the game learns of a completed reward: it calls
                        // WatchVideoSuccess on the Unity object SochoSdk with an empty argument.
                        UnityPlayer.UnitySendMessage("SochoSdk", "WatchVideoSuccess", "");
                    }

                    @Override
                    public void onVideoClose(boolean completeShow) {
                        // Closing only logs, so the game sees nothing when a video is closed
                        // without a reward.
                        Log.d(TAG, "onVideoClose.......completeShow==" + completeShow);
                    }

                    @Override
                    public void onVideoClick() {
                        Log.d(TAG, "onVideoClick.......");
                    }
                });
            }
        });
    }

    // 播放全屏视频，不发放奖励
    public static void playFullVideo() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same flow as playRewardVideo, but with the id parsed from APP_ADID_QUANP_SHIPIN.
                MetaAd.showVideoAd(MainActivity.mContext, UnionApplication.game_adId_fullvideo, new VideoAdCallback() {
                    @Override
                    public void onVideoShow() {
                        Log.d(TAG, "onVideoShow.....game_adId_fullvideo..");
                    }

                    @Override
                    public void onVideoShowSkip() {
                        Log.d(TAG, "onVideoShowSkip....game_adId_fullvideo...");
                    }

                    @Override
                    public void onVideoShowFail(String msg) {
                        if ("uninitialized verification".equals(msg)) {
                            Log.d(TAG, "uninitialized verification.......");
                        } else if ("version not support".equals(msg)) {
                            Log.d(TAG, "version not support.......");

                            if (MetaAd.isInSupportVersion()) {
                                Log.d(TAG, "isInSupportVersion==");

                            } else{
                                Log.d(TAG, "nottttt InSupportVersion==");
                            }
                        }

                    }

                    @Override
                    public void onVideoReward() {
                        // A reward event on the full-screen video is logged and not forwarded to
                        // Unity.
                        Log.d(TAG, "full video no give reward.......");
                    }

                    @Override
                    public void onVideoClose(boolean completeShow) {
                        Log.d(TAG, "onVideoClose.......completeShow==" + completeShow);
                    }

                    @Override
                    public void onVideoClick() {
                        Log.d(TAG, "onVideoClick.......");
                    }
                });
            }
        });
    }

    public static void playVibrate(int _duration) {
        // Looked up on every call; the null and hasVibrator checks make the call do nothing on
        // devices without a vibrator.
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator != null) {
            if (vibrator.hasVibrator()) {
                // The int duration in milliseconds is widened to long for the one-shot vibrate
                // call.
                vibrator.vibrate(_duration);
            }
        }
    }


    public static void stopVibrate() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator != null) {
            if (vibrator.hasVibrator()) {
                // Stops any vibration still running from playVibrate.
                vibrator.cancel();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
