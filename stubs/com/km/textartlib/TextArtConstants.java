// Stand-in for the maker's text-art library (com.km.textartlib, not available): the extra keys
// TextArtLibActivity takes. The callers put all of them; this stand-in reads only EXTRA_DONE_BUTTON,
// the rest only style or fill the text on the maker's screen.
package com.km.textartlib;

public final class TextArtConstants {
    public static final String EXTRA_SHOW_TOP_BAR = "textart_show_top_bar";
    public static final String EXTRA_BACK_BUTTON = "textart_back_button";
    public static final String EXTRA_DONE_BUTTON = "textart_done_button";
    public static final String EXTRA_TAB_SELECTED = "textart_tab_selected";
    public static final String EXTRA_TAB_BACKGROUND = "textart_tab_background";
    public static final String EXTRA_SHOW_ADS = "textart_show_ads";
    /** int drawable: the texture the text is filled with when EXTRA_USE_TEXTURE is true. */
    public static final String EXTRA_TEXTURE = "textart_texture";
    public static final String EXTRA_USE_TEXTURE = "textart_use_texture";
    public static final String EXTRA_SEEKBAR_THUMB = "textart_seekbar_thumb";
    public static final String EXTRA_SEEKBAR_BACKGROUND = "textart_seekbar_background";
    public static final String EXTRA_BACKGROUND = "textart_background";
    public static final String EXTRA_FONT_SIZE_BACKGROUND = "textart_font_size_background";
    public static final String EXTRA_INPUT_FIELD = "textart_input_field";

    private TextArtConstants() {
    }
}
