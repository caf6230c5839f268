// Stand-in for the maker's gallery library (com.km.gallerywithstickerlibrary, not available):
// the extra keys its gallery screens read.
package com.km.gallerywithstickerlibrary.gallery;

public final class GalleryConstants {
    /** String: the title shown above the list. */
    public static final String EXTRA_TITLE = "gallery_title";
    /** boolean: pick several photos (the callers pass false here and use GalleryMultiSelectionActivity). */
    public static final String EXTRA_MULTI_SELECT = "gallery_multi_select";
    /** boolean: offer the camera (the callers pass false; this stand-in has no camera). */
    public static final String EXTRA_SHOW_CAMERA = "gallery_show_camera";
    /** boolean: offer a sticker tab (the callers pass false; this stand-in has none). */
    public static final String EXTRA_SHOW_STICKERS = "gallery_show_stickers";
    /** int drawable: the background of the done button. */
    public static final String DONE_BUTTON_RES = "gallery_done_button";
    /** int: the most photos GalleryMultiSelectionActivity lets the user choose. */
    public static final String MAX_SELECTION = "gallery_max_selection";

    private GalleryConstants() {
    }
}
