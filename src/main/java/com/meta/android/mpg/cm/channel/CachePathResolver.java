/*
 * Works out, from the app's cache directory path, whether the app runs under a path containing
 * "l/d" and, if so, which package name appears in that path. MetaAdImpl reads the results through
 * the two static getters, so initChannelPackage must run first: before it, getChannelPackage
 * returns null and isInChannelPath returns false. Outside such a path, or when no package can be
 * parsed from it, the app's own package name is stored.
 */
package com.meta.android.mpg.cm.channel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public final class CachePathResolver {

    private static final String TAG = "CachePathResolver";

    private static String channelPackage;

    private static boolean isInChannelPath;

    private static boolean isDebug = false;

    public static String getChannelPackage() {
        return channelPackage;
    }

    // The package name is the first path segment after the prefix
    private static String parsePackageName(final String cachePath, final String prefix) {
        // replace removes every occurrence of the prefix. Example: "/data/data/p.q/l/d/cache" with
        // prefix "/data/data/" becomes "p.q/l/d/cache", and the first segment gives "p.q".
        final String packagePath = cachePath.replace(prefix, "");
        Log.d(TAG, "path" + packagePath);
        return packagePath.split("/")[0];
    }


    public static void initChannelPackage(final Context context) {
        final String cacheDir = context.getCacheDir().getAbsolutePath();
        if (isDebug) {
            Log.d(TAG, "check path" + cacheDir);
        }

        // The only test for the channel path is this substring anywhere in the cache path.
        if (cacheDir != null && cacheDir.contains("l/d")) {
            if (isDebug) {
                Log.d(TAG, "inside");
            }
            isInChannelPath = true;

            if (cacheDir.startsWith("/data/data/")) {
                channelPackage = parsePackageName(cacheDir, "/data/data/");
            } else if (cacheDir.startsWith("/data/user/0/")) {
                channelPackage = parsePackageName(cacheDir, "/data/user/0/");
            }
            // When neither prefix matches, channelPackage keeps its earlier value, null on a first
            // call, and so falls back to the app's own package.
            if (!TextUtils.isEmpty(channelPackage)) {
                Log.d(TAG, "channelPackage" + channelPackage);
            } else {
                channelPackage = context.getPackageName();
            }

        } else {
            isInChannelPath = false;
            // Stored even outside the channel path; MetaAdImpl.getChannelPackage still returns ""
            // in this case because isInChannelPath is false.
            channelPackage = context.getPackageName();
            Log.d(TAG, "channelPackage" + channelPackage);
            if (isDebug) {
                Log.d(TAG, "outside");
            }
        }
    }

    public static boolean isInChannelPath() {
        return isInChannelPath;
    }
}
