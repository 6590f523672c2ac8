/*
 * Application subclass that, at process start, reads game settings from the manifest meta-data
 * into public static fields, then initialises the MetaAd SDK with the parsed game id. The ids
 * arrive as text with a fixed prefix that is removed by length; the two video ad ids are then
 * parsed as integers, falling back to 1111111 when parsing fails. MainActivity reads these fields
 * later, and any field not reached before an exception keeps its default. MetaAd.init runs after
 * the try block in every case, with whatever game_app_id holds at that point.
 */
package com.lanveza.ersansansdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.meta.android.mpg.cm.MetaAd;
import com.meta.android.mpg.cm.api.InitCallback;

public final class UnionApplication extends Application {

    public static String game_app_id = "";

    public static int game_app_posId = 0;

    private static final String TAG = "UnionApplication";

    public static String game_app_media = "";

    public static String game_adId_splash = "";

    public static String game_adId_chaping = "";
    public static int game_adId_video = 0;

    public static int game_adId_fullvideo = 0;

    public static String game_active_time = "";

    public static Boolean game_isDebug=false;
    public static String game_package_name="";

    public static Boolean isTimeOn = false;
    public static Boolean isCheckLocation = false;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            game_package_name = appInfo.packageName;
            String _app_id = ""+bundle.getString("APP_GAME_ID");
            String _adId_fullvideo = ""+bundle.getString("APP_ADID_QUANP_SHIPIN");
            String _adId_video = ""+bundle.getString("APP_ADID_JILI_SHIPIN");
            // Stored before the prefix stripping, so it is set even when a later substring throws.
            game_active_time =""+ bundle.getString("APP_ACTIVE_TIME");
            String _check_loc = ""+bundle.getString("APP_CHECK_LOC");
            // _check_loc is never null after the concatenation; the flag is true only when the
            // value contains "checkLoc".
            if (_check_loc != null && !_check_loc.isEmpty() && _check_loc.contains("checkLoc")) {
                isCheckLocation= true;
            }else {
                isCheckLocation= false;
            }
            // Read without the "" concatenation and used only in the log line below.
            String _game_debug_str = bundle.getString("APP_GAME_DEBUG");

            String _prefx = "gameId== ";
            String _prefx_pos = "adId== ";
            // "gameId== " is 9 characters, so a value "gameId== 12345" becomes "12345".
            game_app_id = _app_id.substring(_prefx.length());
            // "adId== " is 7 characters, so "adId== 678" becomes "678" before parsing.
            _adId_video = _adId_video.substring(_prefx_pos.length());
            String fullvideoAdId = _adId_fullvideo.substring(_prefx_pos.length());
            try {
                game_adId_fullvideo = Integer.parseInt(fullvideoAdId);
            }catch (NumberFormatException e) {
                e.printStackTrace();
                // A non-numeric remainder after the prefix falls back to 1111111 instead of
                // aborting the whole block.
                game_adId_fullvideo = 1111111;
            }
            try {
                game_adId_video = Integer.parseInt(_adId_video);
            }catch (NumberFormatException e) {
                e.printStackTrace();
                game_adId_video = 1111111;
            }

            Log.d(TAG, "_game_debug_str==" + _game_debug_str + ",game_app_id=" + game_app_id + ",game_adId_video=" + game_adId_video+"game_adId_fullvideo==" + game_adId_fullvideo);
        } catch (
                Exception e) {
            // Also catches a missing meta-data bundle, where the first bundle.getString throws
            // NullPointerException; in that case every field keeps its default.
            e.printStackTrace();
        }

        MetaAd.init(this, game_app_id, new InitCallback() {
            @Override
            public void onInitialized(String msg) {
                // "network error", which MetaAdImpl sends for failures without an error code,
                // matches neither branch and is not logged.
                if("success".equals(msg)){
                    Log.d(TAG,"onInitialized  success==");
                }else if("verification failed".equals(msg)){
                    Log.d(TAG,"verification failed==game_package_name=="+game_package_name+",,game_app_id===" + game_app_id);
                }

            }
        });
    }

    /**
     * A null context returns true; otherwise the result is true only when the current
     * configuration orientation is landscape.
     */
    public static boolean isLandscape(Context paramContext) {
        boolean _result = true;
        if (paramContext != null) {
            int _oritation = paramContext.getResources().getConfiguration().orientation;
            Log.d("sdkvivo", "_oritation==" + _oritation);
            _result = (_oritation == Configuration.ORIENTATION_LANDSCAPE);
        }
        return _result;
    }
}
