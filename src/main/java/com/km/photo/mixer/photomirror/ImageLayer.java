/*
 * Holds one bitmap and its placement (centre, per-axis scale and angle in radians), and keeps a
 * Matrix in step with them; every placement change goes through setPosition, which rebuilds that
 * matrix. draw, contains and getBounds all use the same matrix, so what is shown, what is hit and
 * the reported bounds agree. An optional clip rectangle limits both drawing and hit-testing. The
 * placement can be saved and restored as a StickerState.
 */
package com.km.photo.mixer.photomirror;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.km.photo.mixer.freecollage.sticker.state.StickerState;

/**
 * A picture on one of the boards (a photo, a sticker, text art or a mirror layer): a bitmap drawn
 * around its centre with a scale and an angle, in view coordinates.
 */
public class ImageLayer {

    private Bitmap bitmap;
    private float centerX;
    private float centerY;
    private float scaleX = 1;
    private float scaleY = 1;
    private float angle;
    /**
     * Defaults to true, so a new layer is drawn over the frame until it is set otherwise.
     */
    private boolean freeMode = true;
    private boolean selected;
    private RectF clip;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageLayer(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.YELLOW);
        borderPaint.setStrokeWidth(3 * resources.getDisplayMetrics().density);
        if (bitmap != null) {
            // Starts at scale 1 and upright, with its top-left corner at (0, 0).
            setPosition(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, 1, 1, 0);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Swaps the picture; the centre, angle and shown size stay, whatever the new bitmap's size. */
    public void setBitmap(Bitmap bitmap) {
        float sx = scaleX, sy = scaleY;
        if (this.bitmap != null && bitmap != null) {
            // Rescales so the shown size stays the same: e.g. a 200 px wide bitmap at 1.5 (300 px
            // shown), replaced by a 600 px one, gets 0.5. If either bitmap is null, the scale is
            // kept as it is.
            sx = scaleX * this.bitmap.getWidth() / bitmap.getWidth();
            sy = scaleY * this.bitmap.getHeight() / bitmap.getHeight();
        }
        this.bitmap = bitmap;
        setPosition(centerX, centerY, sx, sy, angle);
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    /** Places the centre at (centerX, centerY) with the given scale and angle (in radians). */
    public boolean setPosition(float centerX, float centerY, float scaleX, float scaleY, float angle) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.angle = angle;
        matrix.reset();
        if (bitmap != null) {
            // Moves the bitmap's centre to the origin so that the scale and rotation that follow
            // pivot around it rather than around its top-left corner.
            matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        }
        matrix.postScale(scaleX, scaleY);
        // Matrix rotation takes degrees, while the angle is stored in radians.
        matrix.postRotate((float) Math.toDegrees(angle));
        matrix.postTranslate(centerX, centerY);
        // Always returns true.
        return true;
    }

    /** Unscaled and upright, with its top-left corner at (left, top). */
    public void placeAt(float left, float top) {
        // Needs a bitmap; the shown size equals the bitmap's pixel size.
        setPosition(left + bitmap.getWidth() / 2f, top + bitmap.getHeight() / 2f, 1, 1, 0);
    }

    /** Centred in the rect and scaled so that it covers the whole rect. */
    public void fitInRect(RectF rect) {
        // The larger ratio makes the picture cover the rect rather than fit inside it: e.g. a 600
        // x 600 bitmap in a 300 x 200 rect gets 0.5, so 300 x 300 is drawn and 50 px overhang
        // above and below.
        float scale = Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        setPosition(rect.centerX(), rect.centerY(), scale, scale, 0);
    }

    public boolean contains(float x, float y) {
        // Points outside the clip never hit, even where the picture would be.
        if (clip != null && !clip.contains(x, y)) {
            return false;
        }
        Matrix inverse = new Matrix();
        // invert fails when the matrix is singular, e.g. with a scale of 0, and then nothing is
        // hit.
        if (bitmap == null || !matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        // Maps the view point back into bitmap pixels, so the test works for any scale and angle;
        // the edges count as inside.
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    /** The axis-aligned bounds of the drawn picture, in view coordinates. */
    public RectF getBounds() {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // For a rotated picture this is the box around the rotated corners, e.g. about 141 x 141
        // for a 100 x 100 picture at 45 degrees.
        matrix.mapRect(bounds);
        return bounds;
    }

    public void draw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // save and restore keep the clip and the border's concat from affecting whatever is drawn
        // after this layer.
        canvas.save();
        if (clip != null) {
            canvas.clipRect(clip);
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        if (selected) {
            // The border is drawn in bitmap space, so it turns and scales with the picture,
            // including its stroke width.
            canvas.concat(matrix);
            canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), borderPaint);
        }
        canvas.restore();
    }

    public StickerState getState() {
        return new StickerState(centerX, centerY, scaleX, scaleY, angle);
    }

    public void setState(StickerState state) {
        setPosition(state.centerX, state.centerY, state.scaleX, state.scaleY, state.angle);
    }

    /** False for a photo inside a frame slot or a transparent area: it is drawn under the frame. */
    public void setFreeMode(boolean freeMode) {
        this.freeMode = freeMode;
    }

    public boolean isFreeMode() {
        return freeMode;
    }

    /** A selected picture is drawn with a highlight border. */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** A photo in a slot shows, and is touched, only inside the slot (view coordinates). */
    public void setClip(RectF clip) {
        this.clip = clip;
    }

    public boolean isSelected() {
        return selected;
    }
}
