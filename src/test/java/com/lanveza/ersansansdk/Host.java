package com.lanveza.ersansansdk;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import player.ChannelPlayerActivity;
import verifier.VerificationServer;

/**
 * What Android, the user and the channel app do around the game, for the start and the tests.
 */
final class Host {

    static String packageName;
    static String appKey;

    /** Starts the verification stand-in once, for the pair that the shipped manifest gives. */
    static void startVerificationServer() throws Exception {
        if (appKey != null) {
            return;
        }
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        packageName = find(manifest, "package=\"([^\"]+)\"");
        appKey = find(manifest, "\"gameId== ([^\"]+)\"");
        System.setProperty("mpg.cm.verify.url", VerificationServer.start(packageName, appKey));
    }

    private static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        matcher.find();
        return matcher.group(1);
    }

    /** Runs the main looper until done holds, as Android would while the requests answer. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Waits until the application's own MetaAd.init reports success. */
    static void awaitVerified() throws InterruptedException {
        await(() -> logged("onInitialized  success=="));
    }

    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Installs the channel's player for the wrapper action, as installing the channel app would. */
    static void installPlayer(String action) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName player = new ComponentName(app, ChannelPlayerActivity.class);
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(player, filter);
    }

    /** Starts the player from the intent that the SDK started; returns the ad parameters in it. */
    static Intent playStartedAd() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(ChannelPlayerActivity.class, started).create();
        shadowOf(getMainLooper()).idle();
        return started.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Opens the launcher, answers its permission request, returns the intent that it started. */
    static Intent launch(boolean grant) {
        Application app = RuntimeEnvironment.getApplication();
        JudgeInternActivity launcher = Robolectric.buildActivity(JudgeInternActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }
}
