/*
 * Stores the transparent-area radius and the text-art text, colour, style and size as separate
 * keys of one app-private preferences file. Each setter writes one key, and only the radius can be
 * read back here.
 */
package com.km.photo.mixer.photocollagebuilder.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The radius for new transparent areas and the text-art settings, kept in shared preferences.
 */
public class AreaPreferences {

    private static final String PREFS = "photo_collage_builder";

    private static SharedPreferences prefs(Context context) {
        // Every accessor opens the same file by name, so a value written by one call is what the
        // others read.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setRadius(Context context, int radius) {
        // apply() writes to disk in the background, but the in-memory value is visible to
        // getRadius at once.
        prefs(context).edit().putInt("radius", radius).apply();
    }

    public static int getRadius(Context context) {
        // Returns 0 when no radius has been stored yet.
        return prefs(context).getInt("radius", 0);
    }

    public static void setText(Context context, String text) {
        prefs(context).edit().putString("text", text).apply();
    }

    public static void setColor(Context context, int color) {
        prefs(context).edit().putInt("color", color).apply();
    }

    public static void setStyle(Context context, int style) {
        prefs(context).edit().putInt("style", style).apply();
    }

    public static void setSize(Context context, int size) {
        prefs(context).edit().putInt("size", size).apply();
    }
}
