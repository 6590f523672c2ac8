package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player activity (the engine is not rebuilt here): a plain Activity, so the
 * game activity's lifecycle runs under Robolectric. Compiled against, left out of the jar.
 */
public class UnityPlayerActivity extends Activity {
}
