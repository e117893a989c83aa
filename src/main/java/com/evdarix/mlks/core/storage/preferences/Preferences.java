/*
 * Static helpers over the default shared preferences: reads go through a client's context and
 * writes through any context, so both sides reach the same store.
 */
package com.evdarix.mlks.core.storage.preferences;

import android.content.Context;
import android.preference.PreferenceManager;

import com.evdarix.lib.mlkc.client.AppClient;

/**
 * The app's switches (wifi only, auto-download...), kept in the default shared preferences that
 * the settings screen writes and the client's parts read.
 */
public final class Preferences {

  private Preferences() {
  }

  public static boolean readBoolean(AppClient client, String key, boolean defaultValue) {
    // defaultValue is returned when the key was never written.
    return PreferenceManager.getDefaultSharedPreferences(client.getContext()).getBoolean(key, defaultValue);
  }

  public static void writeBoolean(Context context, String key, boolean value) {
    // apply updates the in-memory preferences at once and writes to disk in the background, so a
    // following readBoolean already sees the new value.
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
  }
}
