package player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the channel app's video player (an ad service, not rebuilt here). It answers the
 * wrapper intent, reads the nested ad parameters, "plays" the ad at once and sends the player's
 * events back to the game's package: shown, rewarded, closed after a complete show. Then it ends.
 */
public class ChannelPlayerActivity extends Activity {

    private static final String TAG = "ChannelPlayer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent params = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        String pkg = params.getStringExtra("mpg_cm_pkg");
        Log.i(TAG, "playing ad " + params.getIntExtra("mpg_cm_pos", 0) + " for " + pkg
                + ", key " + params.getStringExtra("mpg_cm_key"));
        sendBroadcast(event(pkg, "show"));
        sendBroadcast(event(pkg, "reward"));
        sendBroadcast(event(pkg, "close").putExtra("completeShow", true));
        finish();
    }

    private static Intent event(String pkg, String name) {
        return new Intent("com.meta.mpg.cm.VIDEO_EVENT").setPackage(pkg).putExtra("event", name);
    }
}
