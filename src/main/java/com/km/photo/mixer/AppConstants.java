/*
 * Holds the storage folders, intent extra keys, resource lists and the slot layout of each frame
 * drawable that the screens read. Nothing here keeps state, and getFrameRects builds fresh arrays
 * on every call, so a caller may change what it gets without touching what the next caller gets.
 */
package com.km.photo.mixer;

import android.graphics.Color;
import android.os.Environment;

import com.kptrxfm.photo.maker.R;

/**
 * Values shared by the screens: folders, extra keys and the drawable lists.
 */
public class AppConstants {

    /**
     * Built once when the class loads, from the external storage root; every path below extends
     * it, so changing it moves all of them.
     */
    public static final String MAIN_DIRECTORY = Environment.getExternalStorageDirectory() + "/PhotoMixer";
    /** The collages saved with SaveCollageTask ("my creations"); the same folder as R.string.image_path_thumbnail. */
    public static final String SAVE_PATH = MAIN_DIRECTORY + "/MyCreations/";
    /** Work files of the editors, such as the effects screen's output; the effects screen creates it. */
    public static final String STICKER_DIRECTORY = MAIN_DIRECTORY + "/.stickers";
    /** The same folder as STICKER_DIRECTORY, ending with a separator. */
    public static final String TEMP_PATH = STICKER_DIRECTORY + "/";

    public static final String EXTRA_IS_LANDSCAPE = "isLandscape";
    public static final String EXTRA_SAVE_TO_GALLERY = "saveToGallery";

    public static final int[] TEXTURES = {R.drawable.texture_1, R.drawable.texture_2, R.drawable.texture_3,
            R.drawable.texture_4, R.drawable.texture_5, R.drawable.texture_6, R.drawable.texture_7,
            R.drawable.texture_8, R.drawable.texture_9, R.drawable.texture_10, R.drawable.texture_11};

    /**
     * The same array object as TEXTURES, not a copy, so writing an element through either name
     * changes both.
     */
    public static final int[] PRESET_STYLE_BACKGROUNDS = TEXTURES;

    public static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE,
            Color.YELLOW, Color.MAGENTA};

    /**
     * EFFECT_ICONS and EFFECT_NAMES both have five entries in the same order of effects, so index
     * i of one matches index i of the other; adding an effect means adding to both at the same
     * place.
     */
    public static final int[] EFFECT_ICONS = {R.drawable.selector_effect_sepia, R.drawable.selector_effect_blackwhite,
            R.drawable.selector_effect_blue, R.drawable.selector_effect_green, R.drawable.selector_effect_red};

    public static final String[] EFFECT_NAMES = {"Sepia", "Black & White", "Blue", "Green", "Red"};

    /**
     * The photo slots of a frame drawable: one row {centerX, centerY, width, height} per slot, in
     * frame-bitmap pixels (the frames are 300 x 400, in drawable-nodpi). Null for any other id.
     */
    public static float[][] getFrameRects(int frameResId) {
        // Each row is a centre and a size, so the edges are the centre minus and plus half the
        // size: frame_1's slot runs from x 150 - 120 = 30 to 270 and from y 200 - 170 = 30 to 370,
        // a 30 px margin inside the 300 x 400 bitmap.
        if (frameResId == R.drawable.frame_1) {
            return new float[][]{{150, 200, 240, 340}};
        } else if (frameResId == R.drawable.frame_2) {
            return new float[][]{{150, 105, 240, 170}, {150, 300, 240, 170}};
        } else if (frameResId == R.drawable.frame_3) {
            // Two small slots side by side on top and one wide slot below it; the bottom slot runs
            // from x 20 to 280 and from y 220 to 380.
            return new float[][]{{80, 110, 120, 180}, {220, 110, 120, 180}, {150, 300, 260, 160}};
        } else if (frameResId == R.drawable.frame_4) {
            return new float[][]{{80, 105, 120, 170}, {220, 105, 120, 170}, {80, 300, 120, 170}, {220, 300, 120, 170}};
        } else if (frameResId == R.drawable.frame_5) {
            return new float[][]{{150, 200, 180, 180}};
        } else if (frameResId == R.drawable.frame_6) {
            return new float[][]{{80, 200, 120, 340}, {220, 200, 120, 340}};
        }
        // StickerView.setupFrames turns null into zero slots, so an unknown frame shows no
        // add-photo buttons.
        return null;
    }
}
