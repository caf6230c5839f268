/*
 * Stores a single picked colour as an int in the default shared preferences, and getColor falls
 * back to red until a colour has been saved.
 */
package com.km.photo.mixer.settings.color;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;

/**
 * The colour last picked in a colour picker, kept across visits.
 */
public class ColorPreferences {

    private static final String KEY_COLOR = "picked_color";

    public static int getColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_COLOR, Color.RED);
    }

    public static void setColor(Context context, int color) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a getColor call right after this one already returns the new colour.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_COLOR, color).apply();
    }
}
