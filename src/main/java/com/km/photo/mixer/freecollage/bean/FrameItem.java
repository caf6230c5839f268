/*
 * Immutable width and height pair fixed in the constructor; FrameData.frameList keeps one per
 * frame file.
 */
package com.km.photo.mixer.freecollage.bean;

/**
 * Size in pixels of one frame file of the frames browser.
 */
public class FrameItem {

    private final int width;
    private final int height;

    public FrameItem(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
