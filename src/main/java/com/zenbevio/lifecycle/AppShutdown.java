/*
 * Provides a setup entry point that accepts a Context but currently performs no work.
 */
package com.zenbevio.lifecycle;

import android.content.Context;

public class AppShutdown {
  public static void setup(Context context) {}
}
