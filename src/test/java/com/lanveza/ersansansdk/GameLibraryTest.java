/*
 * Robolectric tests for the game library: manifest values read at start-up, the launcher's
 * permission request, the splash and time gates, vibration, orientation, and the ad SDK's
 * verification and video flow. A loopback verification server is started once per class and its
 * address put in the "mpg.cm.verify.url" property, which the SDK posts to; the application's own
 * init runs against it, so ad tests first wait for its success log. Asynchronous answers are
 * collected by Recorder and read in order through next(), which pumps the main looper until one is
 * there.
 */
package com.lanveza.ersansansdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Vibrator;

import com.meta.android.mpg.cm.MetaAd;
import com.meta.android.mpg.cm.api.InitCallback;
import com.meta.android.mpg.cm.api.VideoAdCallback;
import com.meta.android.mpg.cm.channel.MetaAdImpl;
import com.meta.android.mpg.cm.network.HttpClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameLibraryTest {

    /**
     * The application Robolectric builds from the manifest, expected to be the game's
     * UnionApplication.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before any test's application is created, so its init finds the property set; Host
     * skips a second start.
     */
    @BeforeClass
    public static void startVerificationServer() throws Exception {
        Host.startVerificationServer();
    }

    @Test
    public void startUpReadsTheManifestMetaData() {
        assertTrue(app instanceof UnionApplication);
        assertEquals("com.lanveza.chuanshanjiasdklib", UnionApplication.game_package_name);
        assertEquals("mpg20261101", UnionApplication.game_app_id);
        assertEquals(1001, UnionApplication.game_adId_video);
        assertEquals(1002, UnionApplication.game_adId_fullvideo);
        assertEquals("2026-11-01", UnionApplication.game_active_time);
        assertTrue(UnionApplication.isCheckLocation);
    }

    @Test
    public void verificationAnswersSuccessFailureOrNetworkError() throws Exception {
        // Lets the application's own init finish before these calls use the same SDK instance.
        Host.awaitVerified();
        Recorder recorder = new Recorder();
        MetaAd.init(app, "wrong-key", recorder);
        assertEquals("verification failed", recorder.next());

        String server = System.getProperty("mpg.cm.verify.url");
        // Port 0 makes the OS pick a free port; closing the socket at once leaves nothing
        // listening there, so the post cannot connect and the SDK reports "network error".
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        socket.close();
        System.setProperty("mpg.cm.verify.url", "http://127.0.0.1:" + socket.getLocalPort() + "/verify");
        try {
            MetaAd.init(app, Host.appKey, recorder);
            assertEquals("network error", recorder.next());
        } finally {
            System.setProperty("mpg.cm.verify.url", server);
        }
        // The last init failed, so showing is refused as uninitialized even though the
        // application's own init succeeded earlier.
        MetaAd.showVideoAd(app, 1001, recorder);
        assertEquals("fail uninitialized verification", recorder.next());
    }

    @Test
    public void launcherOpensTheGameWhetherPermissionsAreDeniedOrGranted() {
        // Each pass builds a fresh launcher and answers its request; denial must not keep the game
        // from opening.
        for (boolean grant : new boolean[] {false, true}) {
            assertEquals(MainActivity.class.getName(), Host.launch(grant).getComponent().getClassName());
        }
        // These four permissions must be held after the granting pass.
        for (String permission : new String[] {Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}) {
            assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(permission));
        }
    }

    @Test
    public void gameActivityStartsFromTheLauncher() {
        // Starts MainActivity from the intent the launcher produced with permissions granted.
        MainActivity game = openGame();
        assertFalse(game.isFinishing());
        assertTrue(Host.logged("CityUtils.initAllSdk"));
    }

    @Test
    public void splashGateOpensAfterTheActiveDay() {
        // At the manifest's active time the gate gives 1; a date one day ahead, 24*60*60*1000 =
        // 86,400,000 ms from now formatted as yyyy-MM-dd, gives 0.
        assertEquals(1, MainActivity.IsNeedLoadSplash());
        Date tomorrow = new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
        UnionApplication.game_active_time = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow);
        assertEquals(0, MainActivity.IsNeedLoadSplash());
        // The text "null", not a null reference, must also keep the gate at 0.
        UnionApplication.game_active_time = "null";
        assertEquals(0, MainActivity.IsNeedLoadSplash());
    }

    @Test
    public void checkIsTimeOnClearsTheTimeFlag() {
        // Sets the flag directly so getTimeOn starts from 1, then checkIsTimeOn must bring it to
        // 0.
        UnionApplication.isTimeOn = true;
        assertEquals(1, MainActivity.getTimeOn());
        MainActivity.checkIsTimeOn();
        assertEquals(0, MainActivity.getTimeOn());
    }

    @Test
    public void rewardedVideoGrantsTheReward() throws Exception {
        // Needs a verified SDK, a resolvable player and an open game before the rewarded call.
        openVerifiedGameWithPlayer();
        MainActivity.playRewardVideo();
        // playStartedAd runs the player on the intent the SDK started and returns its nested
        // parameters; "mpg_cm_pos" holds the ad id, 1001 for the rewarded video.
        assertEquals(1001, Host.playStartedAd().getIntExtra("mpg_cm_pos", 0));
        // The player's show, reward and close broadcasts reach the game's callback, which is
        // checked through its log lines.
        assertTrue(Host.logged("SochoSdk WatchVideoSuccess"));
        assertTrue(Host.logged("completeShow==true"));
    }

    @Test
    public void fullScreenVideoClosesWithoutReward() throws Exception {
        openVerifiedGameWithPlayer();
        MainActivity.playFullVideo();
        // The player sends a reward event here too, yet for ad 1002 the game must log the complete
        // show and no reward.
        assertEquals(1002, Host.playStartedAd().getIntExtra("mpg_cm_pos", 0));
        assertTrue(Host.logged("completeShow==true"));
        assertFalse(Host.logged("WatchVideoSuccess"));
    }

    @Test
    public void vibrateRunsForTheGivenTimeUntilStopped() {
        MainActivity game = openGame();
        MainActivity.playVibrate(300);
        // The Vibrator shadow records whether it is vibrating and the last duration, here 300 ms.
        ShadowVibrator vibrator = shadowOf(game.getSystemService(Vibrator.class));
        assertTrue(vibrator.isVibrating());
        assertEquals(300, vibrator.getMilliseconds());
        MainActivity.stopVibrate();
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void isLandscapeFollowsTheOrientationAndDefaultsToLandscape() {
        assertFalse(UnionApplication.isLandscape(app));
        // The "+land" qualifier switches the configuration to landscape; a null context must also
        // give true.
        RuntimeEnvironment.setQualifiers("+land");
        assertTrue(UnionApplication.isLandscape(app));
        assertTrue(UnionApplication.isLandscape(null));
    }

    @Test
    public void channelActionWinsOverTheDefaultInsideTheChannelPath() throws Exception {
        // The default action is registered first, so in each case below the channel action has to
        // win over it.
        Host.installPlayer("com.meta.mpg.cm.wrapper");
        // In a path shaped /data/.../<pkg>/l/d/cache the expected action is built from <pkg>, e.g.
        // com.host gives com.host.mpg.cm.wrapper; the plain cache path of the game's own package
        // keeps the default com.meta.mpg.cm.wrapper.
        String[][] cases = {
                {"/data/user/0/com.host/l/d/cache", "com.host.mpg.cm.wrapper"},
                {"/data/data/com.other/l/d/cache", "com.other.mpg.cm.wrapper"},
                {"/data/user/0/com.lanveza.chuanshanjiasdklib/cache", "com.meta.mpg.cm.wrapper"}};
        for (String[] pathAndAction : cases) {
            Host.installPlayer(pathAndAction[1]);
            // Only the cache directory differs between cases; everything else goes to the real
            // app.
            Application channelApp = withCacheDir(pathAndAction[0]);
            Recorder recorder = new Recorder();
            MetaAd.init(channelApp, Host.appKey, recorder);
            assertEquals("success", recorder.next());
            MetaAd.showVideoAd(channelApp, 1001, recorder);
            // Started activities are recorded on the real app's shadow because the wrapper
            // delegates to it as its base context.
            assertEquals(pathAndAction[1], shadowOf(app).getNextStartedActivity().getAction());
        }
        // A resolvable player has been installed by now, so the support check passes.
        assertTrue(MetaAd.isInSupportVersion());
        assertEquals("v1.0.3", MetaAdImpl.getInstance().getApiVersion());
    }

    @Test
    public void showFailsWithoutPlayerOrContext() throws Exception {
        // No player is installed in this test, so showing fails with "version not support" and the
        // support check is false.
        Host.awaitVerified();
        Recorder recorder = new Recorder();
        MetaAd.showVideoAd(app, 1001, recorder);
        assertEquals("fail version not support", recorder.next());
        assertFalse(MetaAd.isInSupportVersion());
        // A null context is answered with "paramter invalid", spelled as the SDK sends it.
        MetaAd.showVideoAd(null, 1001, recorder);
        assertEquals("fail paramter invalid", recorder.next());
    }

    @Test
    public void postRequestAnswersOnTheMainThreadByReturnCode() throws Exception {
        // A second server that answers 200 with an empty JSON object, so the body has no
        // return_code.
        HttpServer noReturnCode = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        noReturnCode.createContext("/", exchange -> {
            // 2 is the byte length of "{}".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        noReturnCode.start();
        String url = System.getProperty("mpg.cm.verify.url");
        Map<String, String> form = new LinkedHashMap<>();
        form.put("package_name", Host.packageName);
        form.put("app_key", Host.appKey);
        Recorder recorder = new Recorder();
        HttpClient.postRequest(url, form, recorder);
        // Recorder marks success delivered on the main looper, so this asserts the thread as well
        // as the outcome.
        assertEquals("success on the main thread", recorder.next());
        // HttpServer answers 404 for a path with no context, which the client reports as a network
        // error.
        HttpClient.postRequest(url.replace("/verify", "/missing"), form, recorder);
        assertEquals("network error", recorder.next());
        // A 200 reply without return_code is also treated as a network error.
        HttpClient.postRequest("http://127.0.0.1:" + noReturnCode.getAddress().getPort() + "/", form, recorder);
        assertEquals("network error", recorder.next());
        noReturnCode.stop(0);
        // The right package with the wrong key makes the server answer return_code 403, passed on
        // as "errCode: 403".
        form.put("app_key", "wrong-key");
        HttpClient.postRequest(url, form, recorder);
        assertEquals("errCode: 403", recorder.next());
    }

    private MainActivity openGame() {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class, Host.launch(true)).setup().get();
    }

    private void openVerifiedGameWithPlayer() throws Exception {
        Host.awaitVerified();
        Host.installPlayer("com.meta.mpg.cm.wrapper");
        openGame();
    }

    private Application withCacheDir(final String cacheDir) {
        // The instance initializer calls attachBaseContext because an anonymous class has no
        // constructor of its own to do it in.
        return new Application() {
            {
                attachBaseContext(app);
            }

            @Override
            public File getCacheDir() {
                return new File(cacheDir);
            }
        };
    }

    /** Records each answer as text, in order. */
    private static final class Recorder implements InitCallback, VideoAdCallback, HttpClient.ResultCallback {

        private final List<String> answers = new ArrayList<>();

        /**
         * Index of the next answer next() returns; answers are never removed, so each is read
         * exactly once.
         */
        private int read;

        /**
         * Pumps the main looper until an unread answer exists, failing after Host.await's
         * ten-second limit.
         */
        String next() throws InterruptedException {
            Host.await(() -> answers.size() > read);
            return answers.get(read++);
        }

        @Override
        public void onInitialized(String msg) {
            answers.add(msg);
        }

        @Override
        public void onSuccess() {
            // Compares loopers so a test can tell whether the HTTP result was delivered on the
            // main thread.
            answers.add(Looper.myLooper() == Looper.getMainLooper() ? "success on the main thread" : "success");
        }

        @Override
        public void onError(String errorMsg) {
            answers.add(errorMsg);
        }

        @Override
        public void onVideoShowFail(String msg) {
            // Prefixed "fail " so show failures and init messages can be told apart in the one
            // list.
            answers.add("fail " + msg);
        }

        /**
         * The other video events are not recorded; tests that need them check the game's log
         * instead.
         */
        @Override
        public void onVideoShow() {
        }

        @Override
        public void onVideoShowSkip() {
        }

        @Override
        public void onVideoReward() {
        }

        @Override
        public void onVideoClose(boolean completeShow) {
        }

        @Override
        public void onVideoClick() {
        }
    }
}
