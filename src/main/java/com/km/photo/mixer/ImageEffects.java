/*
 * Recolours bitmaps with fixed 3x3 channel matrices. Each public method only chooses the nine
 * weights and hands them to apply, which reads all pixels into one int array, mixes the red, green
 * and blue of each pixel, and writes the result into a new bitmap of the same size.
 */
package com.km.photo.mixer;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Colour effects. Each call leaves its source untouched and returns a new ARGB_8888 bitmap.
 */
public class ImageEffects {

    /** Classic sepia tone matrix. */
    public static Bitmap applySepia(Bitmap src) {
        // The row sums are above 1 (the first is 1.351), so bright pixels saturate: a white pixel
        // of 255 gives 344.5 red, which clamp holds at 255.
        return apply(src, new float[]{
                0.393f, 0.769f, 0.189f,
                0.349f, 0.686f, 0.168f,
                0.272f, 0.534f, 0.131f});
    }

    /** Grey scale by luminance: red, green and blue all become 0.299r + 0.587g + 0.114b. */
    public static Bitmap applyBlackWhite(Bitmap src) {
        return apply(src, new float[]{
                0.299f, 0.587f, 0.114f,
                0.299f, 0.587f, 0.114f,
                0.299f, 0.587f, 0.114f});
    }

    /** Keeps the blue channel and halves red and green. */
    public static Bitmap applyBlue(Bitmap src) {
        return apply(src, new float[]{0.5f, 0, 0, 0, 0.5f, 0, 0, 0, 1});
    }

    /** Keeps the green channel and halves red and blue. */
    public static Bitmap applyGreen(Bitmap src) {
        return apply(src, new float[]{0.5f, 0, 0, 0, 1, 0, 0, 0, 0.5f});
    }

    /** Keeps the red channel and halves green and blue. */
    public static Bitmap applyRed(Bitmap src) {
        return apply(src, new float[]{1, 0, 0, 0, 0.5f, 0, 0, 0, 0.5f});
    }

    /** Applies the 3x3 matrix m (rows give the new red, green, blue) to every pixel; alpha is kept. */
    private static Bitmap apply(Bitmap src, float[] m) {
        int w = src.getWidth();
        int h = src.getHeight();
        // The whole picture sits in this array at once, so memory grows with the pixel count: a
        // 1000 x 1000 bitmap takes 4 MB here on top of both bitmaps.
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            pixels[i] = Color.argb(Color.alpha(c),
                    clamp(m[0] * r + m[1] * g + m[2] * b),
                    clamp(m[3] * r + m[4] * g + m[5] * b),
                    clamp(m[6] * r + m[7] * g + m[8] * b));
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private static int clamp(float v) {
        // The cast truncates, so 127.9 becomes 127, and any sum above 255 is held at 255.
        return v > 255 ? 255 : (int) v;
    }
}
