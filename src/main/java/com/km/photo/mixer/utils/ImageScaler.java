/*
 * Resizes a bitmap by one scale factor for both axes, taken from the target size. FIT returns a
 * new scaled bitmap that may be smaller than the target on one side. CROP draws the source centred
 * on a fresh ARGB_8888 bitmap of exactly the target size and lets the canvas cut off the overflow.
 */
package com.km.photo.mixer.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Scales a bitmap to a target size, either fitted inside it or cropped to fill it.
 */
public class ImageScaler {

    public enum ScaleMode {
        /** Fills the whole target size; what overflows is cut off evenly on both sides. */
        CROP,
        /** Fits the bitmap inside the target size, keeping its aspect ratio; the result may be smaller. */
        FIT
    }

    public static Bitmap scale(Bitmap source, int width, int height, ScaleMode mode) {
        float ratioX = (float) width / source.getWidth();
        float ratioY = (float) height / source.getHeight();
        if (mode == ScaleMode.FIT) {
            // The smaller ratio makes the limiting side match the target; e.g. 200x100 into
            // 100x100 gives 0.5 and a 100x50 result.
            float ratio = Math.min(ratioX, ratioY);
            return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * ratio)),
                    Math.max(1, Math.round(source.getHeight() * ratio)), true);
        }
        // The larger ratio makes both sides cover the target. For example, 200x100 into 100x100
        // gives 1.0 and a destination rect from -50 to 150 horizontally, so 50 pixels are clipped
        // on each side.
        float ratio = Math.max(ratioX, ratioY);
        float scaledWidth = source.getWidth() * ratio;
        float scaledHeight = source.getHeight() * ratio;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        RectF dest = new RectF((width - scaledWidth) / 2, (height - scaledHeight) / 2,
                (width + scaledWidth) / 2, (height + scaledHeight) / 2);
        // A null source rect draws the whole source, and the filter flag smooths the scaling.
        new Canvas(result).drawBitmap(source, null, dest, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
