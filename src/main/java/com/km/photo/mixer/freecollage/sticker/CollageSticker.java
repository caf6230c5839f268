/*
 * Decodes the sticker file, recolours a copy and hands it to ImageLayer, keeping the path, name,
 * id and colour int, which are exposed through getters.
 */
package com.km.photo.mixer.freecollage.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.km.photo.mixer.photomirror.ImageLayer;

/**
 * A sticker from a file, tinted with a colour.
 */
public class CollageSticker extends ImageLayer {

    private final String path;
    private final String stickerName;
    private final int stickerId;
    private final int color;

    public CollageSticker(String path, String stickerName, int id, int color, String hexColor,
                          Resources resources, Context context) {
        // The tint runs inside the super call because super must come first; an unreadable file
        // decodes to null, and ImageLayer then receives null.
        super(tint(BitmapFactory.decodeFile(path), hexColor), resources);
        this.path = path;
        this.stickerName = stickerName;
        this.stickerId = id;
        this.color = color;
    }

    private static Bitmap tint(Bitmap source, String hexColor) {
        if (source == null) {
            return null;
        }
        // A mutable ARGB_8888 copy is needed because Canvas can only draw into mutable bitmaps.
        Bitmap tinted = source.copy(Bitmap.Config.ARGB_8888, true);
        // SRC_ATOP paints the colour only where the sticker already has pixels, keeping its
        // transparency; parseColor throws IllegalArgumentException for a malformed hex string.
        new Canvas(tinted).drawColor(Color.parseColor(hexColor), PorterDuff.Mode.SRC_ATOP);
        return tinted;
    }

    public String getPath() {
        return path;
    }

    public String getStickerName() {
        return stickerName;
    }

    public int getStickerId() {
        return stickerId;
    }

    public int getColor() {
        return color;
    }
}
