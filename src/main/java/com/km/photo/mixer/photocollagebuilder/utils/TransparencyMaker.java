/*
 * Cuts a shaped hole into a photo. The shape drawable is drawn into a square mask bitmap, and the
 * mask is composited onto the photo with DST_OUT, so the photo's alpha drops wherever the mask is
 * opaque. Callers must use the returned bitmap, which is either src itself or a new copy.
 */
package com.km.photo.mixer.photocollagebuilder.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

/**
 * Cuts shaped transparent areas into a photo. The shape drawable (circle, heart, star,
 * rectangle) is the mask: where it is opaque the photo becomes transparent.
 */
public class TransparencyMaker {

    /**
     * Returns src with one hole at (cx, cy). The hole is the shape drawable stretched over the
     * square of side 2 * (innerRadius + outerRadius) centred there. src is drawn on directly when
     * it is a mutable ARGB_8888 bitmap; otherwise an ARGB_8888 copy is made, because other
     * configs cannot hold transparency. The screen size is not needed: the bitmap clips the cut.
     */
    public static Bitmap createTransparentArea(Context context, int cx, int cy, Bitmap src, int shapeResId,
                                               int screenWidth, int screenHeight, float innerRadius, float outerRadius) {
        Bitmap result = src;
        if (!src.isMutable() || src.getConfig() != Bitmap.Config.ARGB_8888) {
            result = src.copy(Bitmap.Config.ARGB_8888, true);
        }
        // The mask square's side: e.g. innerRadius 30 and outerRadius 20 give 2 * 50 = 100 px.
        int side = Math.round(2 * (innerRadius + outerRadius));
        // Zero or negative radii give an empty square, which createBitmap would reject, so the
        // photo is returned unchanged (though it may already be a copy).
        if (side <= 0) {
            return result;
        }
        Drawable shape = context.getResources().getDrawable(shapeResId, null);
        Bitmap mask = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        shape.setBounds(0, 0, side, side);
        shape.draw(new Canvas(mask));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // DST_OUT keeps the photo only where the mask is transparent, scaled by one minus the
        // mask's alpha, so anti-aliased shape edges leave a soft rim.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // Centres the mask on (cx, cy); integer halving means an odd side of 101 starts 50 px left
        // of cx.
        new Canvas(result).drawBitmap(mask, cx - side / 2, cy - side / 2, paint);
        // The mask is needed only for this one draw.
        mask.recycle();
        return result;
    }
}
