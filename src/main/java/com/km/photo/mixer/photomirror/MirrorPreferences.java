/*
 * Stores one string under the mirror_value key in the app's default shared preferences; apply()
 * writes it in the background.
 */
package com.km.photo.mixer.photomirror;

import android.content.Context;
import android.preference.PreferenceManager;

/** The mirror screen's stored setting. */
public class MirrorPreferences {
    private static final String KEY_VALUE = "mirror_value";

    public static void saveValue(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_VALUE, value).apply();
    }
}
