/*
 * Builds, off the UI thread, a copy of MirrorSettings.cachedBitmap whose left half is overdrawn by
 * a horizontally flipped, alpha-blended copy of the picture. The result is then handed to the
 * MirrorView on the UI thread, which rebuilds its mirror from it.
 */
package com.km.photo.mixer.photomirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;

/**
 * Shows MirrorSettings.cachedBitmap again as the board's photo, with a reflection of its right
 * half laid over its left half (LEFT, the one direction) at the given alpha (0..255): NORMAL, the
 * one style, is a plain flip. The context is not needed.
 */
public class MirrorEffectTask extends AsyncTask<String, Void, Bitmap> {
    private final MirrorView mirrorView;
    private final int alpha;

    public MirrorEffectTask(MirrorView mirrorView, Context context, MirrorDirection direction, int alpha,
                            MirrorStyle style) {
        this.mirrorView = mirrorView;
        this.alpha = alpha;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap cached = MirrorSettings.cachedBitmap;
        if (cached == null || cached.isRecycled()) {
            // Nothing is delivered when there is no usable cached picture, so the board keeps what
            // it already shows.
            return null;
        }
        Bitmap result = cached.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Matrix flip = new Matrix();
        flip.setScale(-1, 1);
        // Maps x to width - x: e.g. in a 100 px wide picture, x = 20 on the left shows source x =
        // 80.
        flip.postTranslate(cached.getWidth(), 0);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        // Only the left half is painted over; the right half stays as copied.
        canvas.clipRect(0, 0, cached.getWidth() / 2f, cached.getHeight());
        canvas.drawBitmap(cached, flip, paint);
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (result != null) {
            mirrorView.setSourceBitmap(result);
        }
    }
}
