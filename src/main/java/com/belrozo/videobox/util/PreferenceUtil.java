/*
 * Reads one boolean from the VideoBoxApp instance's default SharedPreferences and falls back to
 * defaultValue when the key is absent.
 */
package com.belrozo.videobox.util;

import android.preference.PreferenceManager;

import com.belrozo.videobox.VideoBoxApp;

/**
 * Reads the SDK's settings from the app's default SharedPreferences.
 */
public class PreferenceUtil {

    public static boolean readBooleanValue(String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(VideoBoxApp.getInstance())
                .getBoolean(key, defaultValue);
    }
}
