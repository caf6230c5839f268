/*
 * Adds no state or behaviour: it passes the bitmap and resources straight to ImageLayer.
 */
package com.km.photo.mixer.freecollage.stickers;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.photo.mixer.photomirror.ImageLayer;

/**
 * A sticker or a text-art picture on a board.
 */
public class BitmapSticker extends ImageLayer {

    public BitmapSticker(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }
}
