/*
 * Turns a source photo into a mirrored bitmap whenever the photo or the mirror type changes, then
 * draws it fitted into the view with an optional frame mask or texture and the TouchController's
 * layers and strokes. The two-way and four-way types are kept mutually exclusive; with neither
 * set, the photo is shown unmirrored. Layers live in the controller's list, which this view
 * shares. The drawing order puts non-free layers under the frame and free ones over it.
 * getFinalBitmap renders the same board into a bitmap the size of the shown photo.
 */
package com.km.photo.mixer.photomirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.drawing.DrawingObject;
import com.km.photo.mixer.TouchController;
import com.km.photo.mixer.freecollage.bean.TapListener;
import com.km.photo.mixer.photomirror.FourMirror.FourMirrorType;
import com.km.photo.mixer.photomirror.TwoMirror.TwoMirrorType;

import java.util.List;

/**
 * The mirror board: the photo with one half (two-way mirror) or one quarter (four-way mirror)
 * reflected over the rest, fitted into the view; in 3D mode a frame mask over it, filled with the
 * texture; then the text and sticker layers and the freehand strokes.
 */
public class MirrorView extends View {

    /** Reports the drawable id of the option picked in the mirror menus (m1..m8, frame_1..frame_6). */
    public interface BottomToolbarListener {
        void onMirrorSelected(int resId);
    }

    private final TouchController touchController = new TouchController(this);
    /**
     * The same list object as the controller's, so layers added here are the ones it draws and
     * hit-tests.
     */
    private final List<Object> layers = touchController.images;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap sourceBitmap;
    /**
     * Rebuilt from sourceBitmap by buildMirror; it has the source's pixel size, and is null while
     * there is no source.
     */
    private Bitmap mirrorBitmap;
    private Bitmap maskBitmap;
    private Bitmap texture;
    private TwoMirrorType twoMirrorType;
    private FourMirrorType fourMirrorType;
    private boolean mirrorMode;
    private TapListener tapListener;

    public MirrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only taps are forwarded, and they are dropped while no TapListener is set.
        touchController.listener = new TouchController.Listener() {
            @Override
            public void onTap(Object item, TouchController.TouchPoint p) {
                if (tapListener != null) {
                    tapListener.onTap(item, p);
                }
            }
        };
    }

    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        buildMirror();
    }

    public void setTwoMirrorType(TwoMirrorType type) {
        twoMirrorType = type;
        // Clearing the other type keeps the two modes exclusive; buildMirror checks the two-way
        // type first.
        fourMirrorType = null;
        buildMirror();
    }

    public void setFourMirrorType(FourMirrorType type) {
        fourMirrorType = type;
        twoMirrorType = null;
        buildMirror();
    }

    /** The 3D frame: opaque where the frame is, transparent over the photo. Null removes it. */
    public void setMaskBitmap(Bitmap mask) {
        maskBitmap = mask;
        // Only a redraw is needed, because the mask is stretched over the picture rect at draw
        // time and is not baked into mirrorBitmap.
        invalidate();
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    /** The texture already cut to the mask's shape, drawn in place of the plain frame. Null shows the frame. */
    public void setTexture(Bitmap texture) {
        this.texture = texture;
        invalidate();
    }

    /** In mirror mode the menus are in use and the layers stay where they are: touches are ignored. */
    public void setMirrorMode(boolean mirrorMode) {
        this.mirrorMode = mirrorMode;
    }

    public void setFreHandDrawMode(boolean freeHand) {
        touchController.freeHand = freeHand;
    }

    public void setDrawingObject(Object drawingObject) {
        touchController.brush = (DrawingObject) drawingObject;
    }

    public void setBrushSize(int size) {
        touchController.setBrushSize(size);
    }

    public void setDrawColor(int color) {
        touchController.setDrawColor(color);
    }

    public void undo() {
        touchController.undo();
    }

    public void redo() {
        touchController.redo();
    }

    public void setOnTapListener(TapListener listener) {
        tapListener = listener;
    }

    /** May be called off the UI thread; the caller invalidates. */
    public void addLayer(ImageLayer layer) {
        layers.add(layer);
    }

    /**
     * Puts the last added layer with its top-left corner at xy; free layers are drawn over the
     * frame, the others under it.
     */
    public void loadLayers(Context context, boolean freeMode, int[] xy) {
        // Needs at least one layer. The newest one is taken and placed unscaled and upright with
        // its top-left corner at xy.
        ImageLayer layer = (ImageLayer) layers.get(layers.size() - 1);
        layer.placeAt(xy[0], xy[1]);
        layer.setFreeMode(freeMode);
    }

    public void removeLayer(Object layer) {
        layers.remove(layer);
    }

    /** The picture as shown, cut to the photo's place in the view. */
    public Bitmap getFinalBitmap() {
        // Needs the view laid out: with a zero width or height the bitmap size is zero and
        // createBitmap throws.
        RectF rect = getPictureRect();
        Bitmap result = Bitmap.createBitmap(Math.round(rect.width()), Math.round(rect.height()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Shifts the board so the picture rect's top-left corner lands at the bitmap's origin;
        // anything drawn outside the rect, such as part of a layer, is cut off.
        canvas.translate(-rect.left, -rect.top);
        drawBoard(canvas);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mirrorMode) {
            // Returning false also declines the rest of the gesture, so the controller sees none
            // of it.
            return false;
        }
        return touchController.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBoard(canvas);
    }

    private void drawBoard(Canvas canvas) {
        RectF rect = getPictureRect();
        if (mirrorBitmap != null) {
            canvas.drawBitmap(mirrorBitmap, null, rect, paint);
        }
        // Non-free layers are drawn before the frame, so it covers them except where the mask is
        // transparent.
        touchController.drawImages(canvas, false);
        if (maskBitmap != null) {
            // The texture replaces the mask rather than being drawn over it; both are stretched to
            // the picture rect.
            canvas.drawBitmap(texture != null ? texture : maskBitmap, null, rect, paint);
        }
        // Free layers, and then the strokes, end up on top of everything.
        touchController.drawImages(canvas, true);
        touchController.drawPaths(canvas);
    }

    /** The mirrored photo fitted into the view and centred; the whole view while there is none. */
    private RectF getPictureRect() {
        if (mirrorBitmap == null) {
            return new RectF(0, 0, getWidth(), getHeight());
        }
        // The smaller ratio fits the whole photo: e.g. a 2000 x 1000 photo in a 1080 x 1920 view
        // gets 0.54, giving 1080 x 540 with top = 690.
        float scale = Math.min((float) getWidth() / mirrorBitmap.getWidth(),
                (float) getHeight() / mirrorBitmap.getHeight());
        float width = mirrorBitmap.getWidth() * scale;
        float height = mirrorBitmap.getHeight() * scale;
        float left = (getWidth() - width) / 2;
        float top = (getHeight() - height) / 2;
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * Two-way: the kept half stays, the other half is its reflection in the centre line (LEFT keeps
     * the left half, BOTTOM the bottom one). Four-way: the top-left quarter is reflected into all
     * four quarters; DEFAULT keeps it in place, so the reflections meet at the centre, INVERTED
     * turns every quarter round, so the photo's outer corner lies at the centre.
     */
    private void buildMirror() {
        // Reset first so that a null source leaves no stale mirror behind.
        mirrorBitmap = null;
        if (sourceBitmap != null) {
            float w = sourceBitmap.getWidth(), h = sourceBitmap.getHeight(), cx = w / 2, cy = h / 2;
            // Same size as the source, and ARGB_8888 whatever the source's config.
            mirrorBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mirrorBitmap);
            if (twoMirrorType == TwoMirrorType.LEFT_MIRROR || twoMirrorType == TwoMirrorType.RIGHT_MIRROR) {
                // The whole photo is drawn first; drawPart then paints only the mirrored half over
                // it.
                canvas.drawBitmap(sourceBitmap, 0, 0, null);
                boolean left = twoMirrorType == TwoMirrorType.LEFT_MIRROR;
                // Maps x to w - x and paints only the other half: e.g. with w = 100 and
                // LEFT_MIRROR, x = 80 shows source x = 20.
                drawPart(canvas, -1, 1, w, 0, left ? cx : 0, 0, left ? w : cx, h);
            } else if (twoMirrorType != null) {
                canvas.drawBitmap(sourceBitmap, 0, 0, null);
                boolean top = twoMirrorType == TwoMirrorType.TOP_MIRROR;
                // The same in y, where y maps to h - y: TOP_MIRROR paints the bottom half, and any
                // other vertical type paints the top half.
                drawPart(canvas, 1, -1, 0, h, 0, top ? cy : 0, w, top ? h : cy);
            } else if (fourMirrorType != null) {
                boolean inverted = fourMirrorType == FourMirrorType.FOUR_MIRROR_INVERTED;
                for (int column = 0; column < 2; column++) {
                    for (int row = 0; row < 2; row++) {
                        // In DEFAULT a quarter is flipped on an axis when it lies on the far side
                        // of that axis; in INVERTED, when it lies on the near side.
                        boolean flipX = (column == 1) != inverted, flipY = (row == 1) != inverted;
                        // The matrix maps source x to sx * x + dx, and every quarter reads source
                        // x in [0, cx). E.g. with w = 200, the DEFAULT right column shows source
                        // 200 - 150 = 50 at x = 150, and the INVERTED left column shows source 100
                        // - 30 = 70 at x = 30.
                        drawPart(canvas, flipX ? -1 : 1, flipY ? -1 : 1,
                                column * cx + (flipX ? cx : 0), row * cy + (flipY ? cy : 0),
                                column * cx, row * cy, (column + 1) * cx, (row + 1) * cy);
                    }
                }
            } else {
                // With neither type set, the plain photo is shown.
                canvas.drawBitmap(sourceBitmap, 0, 0, null);
            }
        }
        invalidate();
    }

    /** Draws the photo scaled by (sx, sy) (-1 flips), moved by (dx, dy), inside the given rectangle only. */
    private void drawPart(Canvas canvas, float sx, float sy, float dx, float dy,
                          float left, float top, float right, float bottom) {
        Matrix matrix = new Matrix();
        // Scale first and then translate, so (dx, dy) is in destination pixels after the flip.
        matrix.setScale(sx, sy);
        matrix.postTranslate(dx, dy);
        canvas.save();
        // save and restore confine the clip to this one part.
        canvas.clipRect(left, top, right, bottom);
        canvas.drawBitmap(sourceBitmap, matrix, null);
        canvas.restore();
    }
}
