/*
 * Runs the game's start-up as one scripted session and prints each step to standard output. The
 * order matters: the verification server must exist before the application's init, that init must
 * succeed before any video is shown, and each video call must be followed by playStartedAd so the
 * player's broadcasts reach the game. The log is cleared between the two videos so the full-screen
 * check for a missing reward does not see the rewarded video's line.
 */
package com.lanveza.ersansansdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import com.meta.android.mpg.cm.MetaAd;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game the way Android would, with Robolectric as the host, and plays the game's
 * scripts against it. Not part of the plain test run: mvn -B test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @BeforeClass
    public static void startVerificationServer() throws Exception {
        // Sends Robolectric's captured log to stdout so the game's own log lines appear among the
        // steps.
        ShadowLog.stream = System.out;
        Host.startVerificationServer();
        step("1. verification server for " + Host.packageName + " / " + Host.appKey + " at "
                + System.getProperty("mpg.cm.verify.url"));
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.awaitVerified();
        step("2. " + app.getClass().getSimpleName() + " created, MetaAd.init: success");

        Host.installPlayer("com.meta.mpg.cm.wrapper");
        step("3. channel player installed, MetaAd.isInSupportVersion: " + MetaAd.isInSupportVersion());

        Intent started = Host.launch(true);
        Robolectric.buildActivity(MainActivity.class, started).setup();
        step("4. launcher asked for permissions, user granted them, opened " + started.getComponent().getClassName());

        step("5. IsNeedLoadSplash: " + MainActivity.IsNeedLoadSplash());
        MainActivity.checkIsTimeOn();
        step("   checkIsTimeOn, getTimeOn: " + MainActivity.getTimeOn());
        MainActivity.playRewardVideo();
        Host.playStartedAd();
        assertTrue(Host.logged("SochoSdk WatchVideoSuccess"));
        step("   rewarded video: SochoSdk WatchVideoSuccess");
        ShadowLog.clear();
        MainActivity.playFullVideo();
        Host.playStartedAd();
        assertTrue(Host.logged("completeShow==true"));
        assertFalse(Host.logged("WatchVideoSuccess"));
        step("   full-screen video closed, no reward");
        MainActivity.playVibrate(300);
        MainActivity.stopVibrate();
        step("   vibrated 300 ms and stopped; isLandscape: " + UnionApplication.isLandscape(app));
    }

    /**
     * Marks script output with "==> " so it stands out from the log lines.
     */
    private static void step(String text) {
        System.out.println("==> " + text);
    }
}
