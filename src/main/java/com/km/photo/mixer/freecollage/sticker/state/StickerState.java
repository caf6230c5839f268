/*
 * Immutable placement snapshot: every field is final, so changing a picture's placement means
 * building a new instance.
 */
package com.km.photo.mixer.freecollage.sticker.state;

/**
 * Where a picture stands on a board: its centre, scale and angle (radians).
 */
public class StickerState {

    public final float centerX;
    public final float centerY;
    /**
     * Separate x and y scales let a picture be stretched unevenly.
     */
    public final float scaleX;
    public final float scaleY;
    public final float angle;

    public StickerState(float centerX, float centerY, float scaleX, float scaleY, float angle) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.angle = angle;
    }
}
