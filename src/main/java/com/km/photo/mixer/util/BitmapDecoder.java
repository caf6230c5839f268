/*
 * Decodes an image path in two passes. A bounds-only pass reads the image size. A power-of-two
 * sample size is then chosen so that both decoded sides stay at or above the requested bounds, and
 * a second pass decodes at that size. decodeFile is the plain form, while decodeSampledBitmap can
 * also scale the result down to fit inside the bounds.
 */
package com.km.photo.mixer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files at a size bounded by the caller, sampling large files down while decoding.
 */
public class BitmapDecoder {

    /** Decodes the file sampled down towards maxWidth x maxHeight; null when it cannot be decoded. */
    public static Bitmap decodeFile(Context context, String path, int maxWidth, int maxHeight) {
        return decodeSampledBitmap(context, maxWidth, maxHeight, false, null, path);
    }

    /**
     * Decodes the file sampled down towards maxWidth x maxHeight. With fitInside the result is then
     * scaled, keeping its aspect ratio, so that it fits inside those bounds. Null when it cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(Context context, int maxWidth, int maxHeight, boolean fitInside,
                                             BitmapFactory.Options options, String path) {
        if (path == null) {
            return null;
        }
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        // The bounds pass fills outWidth and outHeight without allocating pixels; an options
        // object passed by the caller is changed in place and is left holding the chosen
        // inSampleSize.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles the sample size only while halving once more still leaves both sides at or above
        // the bounds. For example, 4000x3000 with bounds 1000x1000: 2 gives 2000x1500, but 4 gives
        // 750 in height, so sampleSize stays 2. Bounds below 1 count as 1.
        while (options.outWidth / (sampleSize * 2) >= Math.max(maxWidth, 1)
                && options.outHeight / (sampleSize * 2) >= Math.max(maxHeight, 1)) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || !fitInside) {
            return bitmap;
        }
        // The smaller ratio decides, so both sides fit; a ratio of 1 or more means the decoded
        // image already fits, and it is returned unchanged rather than enlarged.
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (ratio >= 1) {
            return bitmap;
        }
        // Math.max keeps a very thin side from rounding down to zero pixels.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }
}
