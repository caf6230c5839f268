/*
 * Holds static state for the mirror screen: a cached picture that outlives the screen's views, and
 * the drawable ids offered by the two option menus.
 */
package com.km.photo.mixer.photomirror;

import android.graphics.Bitmap;

import com.kptrxfm.photo.maker.R;

/**
 * The options of the two mirror menus, and a picture kept between runs of the mirror screen.
 */
public class MirrorSettings {
    /** A picture from an earlier run, shown again through MirrorEffectTask; released when the screen closes. */
    public static Bitmap cachedBitmap;
    public static final int[] plainMirrorLayout = {R.drawable.m1, R.drawable.m2, R.drawable.m3,
            R.drawable.m4, R.drawable.m5, R.drawable.m8};
    public static final int[] threeDMirrorLayout = {R.drawable.frame_1, R.drawable.frame_2,
            R.drawable.frame_3, R.drawable.frame_4, R.drawable.frame_5, R.drawable.frame_6};
}
