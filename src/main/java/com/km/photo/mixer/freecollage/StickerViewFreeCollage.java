/*
 * Wraps a TouchController that owns the item list, brush and strokes; this view adds the texture,
 * tap forwarding, placement helpers and bitmap cleanup. Callers add an item with addImage and then
 * position it with placeImage or fitImage, both of which act on the last item. onDraw paints the
 * texture, then the items, then the strokes. While isSaving is set, onDraw briefly clears
 * selection so that borders stay out of the saved picture.
 */
package com.km.photo.mixer.freecollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.drawing.DrawingObject;
import com.km.photo.mixer.PhotoSticker;
import com.km.photo.mixer.TouchController;
import com.km.photo.mixer.photomirror.ImageLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The free collage board: a tiled texture with photos, stickers and text on it, and freehand
 * strokes on top. Touch, item drawing and strokes are handled by the shared TouchController.
 */
public class StickerViewFreeCollage extends View {

    /**
     * Told about every tap on the board: the topmost item under the finger, or null.
     */
    public interface OnTapListener {
        void onItemSelected(Object selected, TouchController.TouchPoint point);
    }

    /**
     * True only while the board draws itself into the save bitmap; selection borders are left out.
     */
    public boolean isSaving;
    private final TouchController controller;
    private final Random random = new Random();
    private OnTapListener onTapListener;
    /**
     * Owned by this view: replacing it or releasing resources recycles the previous bitmap.
     */
    private Bitmap texture;
    /**
     * Set on the first freehand touch-down and never cleared in this class, so hasContent stays
     * true even after every stroke is undone.
     */
    private boolean hasStrokes;

    public StickerViewFreeCollage(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new TouchController(this);
        // Forwards the controller's taps to the optional OnTapListener; with no listener set, taps
        // are dropped.
        controller.listener = new TouchController.Listener() {
            @Override
            public void onTap(Object item, TouchController.TouchPoint p) {
                if (onTapListener != null) {
                    onTapListener.onItemSelected(item, p);
                }
            }
        };
    }

    public void setOnTapListener(OnTapListener listener) {
        onTapListener = listener;
    }

    /**
     * The live list of board items; the last one is drawn on top.
     */
    public List<Object> getImages() {
        // Not a copy: changes to the returned list change the board directly.
        return controller.images;
    }

    /**
     * Appends an item on top. The loaders call this from a background thread.
     */
    public void addImage(Object image) {
        // No redraw is requested here, so the caller must invalidate the view after adding.
        controller.images.add(image);
    }

    public void removeImage(Object image) {
        // Removal matches with equals, and the board redraws at once.
        controller.images.remove(image);
        invalidate();
    }

    /**
     * Puts the last added item at its natural size with its top-left at loc = {x, y}. The context
     * and the flag (always true at the callers) are not needed here.
     */
    public void placeImage(Context context, boolean unused, int[] loc) {
        ImageLayer last = controller.lastImage();
        if (last != null) {
            last.placeAt(loc[0], loc[1]);
        }
    }

    /**
     * Fits the last added item into bounds. With null bounds it is placed freely: scaled to at
     * most half the board each way, at a random spot inside the board.
     */
    public void fitImage(Context context, RectF bounds) {
        ImageLayer last = controller.lastImage();
        if (last == null) {
            return;
        }
        if (bounds == null) {
            int w = getWidth();
            int h = getHeight();
            Bitmap bitmap = last.getBitmap();
            // Before layout the size is 0, and without a bitmap no scale can be computed, so the
            // item goes to the top-left corner.
            if (w <= 0 || h <= 0 || bitmap == null) {
                last.placeAt(0, 0);
                return;
            }
            // The smaller ratio keeps the aspect and fits half the board both ways, and small
            // pictures are enlarged too. A 2000x1000 picture on 1080x1600 gets min(0.27, 0.8) =
            // 0.27, so it becomes 540x270, with left in 0 to 540 and top in 0 to 1330.
            float scale = Math.min(w * 0.5f / bitmap.getWidth(), h * 0.5f / bitmap.getHeight());
            float fw = bitmap.getWidth() * scale;
            float fh = bitmap.getHeight() * scale;
            float left = random.nextFloat() * (w - fw);
            float top = random.nextFloat() * (h - fh);
            bounds = new RectF(left, top, left + fw, top + fh);
        }
        last.fitInRect(bounds);
    }

    /**
     * Frees the photo's bitmap; the caller removes the photo from the board.
     */
    public void releaseImage(PhotoSticker sticker) {
        Bitmap bitmap = sticker.getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Exit cleanup: empties the board and frees the item bitmaps and the texture.
     */
    public void releaseResources() {
        // The board is emptied before any bitmap is recycled, so a draw cannot reach a freed item;
        // the copy lets the loop run over the items after the list is cleared.
        List<Object> items = new ArrayList<Object>(controller.images);
        controller.images.clear();
        for (Object item : items) {
            // Only ImageLayer items carry bitmaps here; other items are dropped without cleanup.
            if (item instanceof ImageLayer) {
                Bitmap bitmap = ((ImageLayer) item).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        setTexture(null);
        onTapListener = null;
    }

    /**
     * The board's background, drawn at the top-left; the previous texture is freed.
     */
    public void setTexture(Bitmap bitmap) {
        // Setting the same bitmap again must not recycle the one being installed; null frees the
        // old texture and clears the background.
        if (texture != null && texture != bitmap && !texture.isRecycled()) {
            texture.recycle();
        }
        texture = bitmap;
    }

    public void setDrawingObject(Object drawingObject) {
        // An object that is not a DrawingObject throws ClassCastException here.
        controller.brush = (DrawingObject) drawingObject;
    }

    /**
     * True: touches draw strokes; false: touches move, scale and rotate the items.
     */
    public void setFreHandDrawMode(boolean freeHand) {
        controller.freeHand = freeHand;
    }

    public void setDrawColor(int color) {
        controller.setDrawColor(color);
    }

    public void setBrushSize(int size) {
        controller.setBrushSize(size);
    }

    public void undo() {
        controller.undo();
    }

    public void redo() {
        controller.redo();
    }

    /**
     * False for an empty board: no item and no stroke drawn yet.
     */
    public boolean hasContent() {
        return !controller.images.isEmpty() || hasStrokes;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch-down in freehand mode marks that strokes exist; moves and item gestures do
        // not.
        if (controller.freeHand && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            hasStrokes = true;
        }
        return controller.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A recycled texture is skipped, because drawing it would throw.
        if (texture != null && !texture.isRecycled()) {
            canvas.drawBitmap(texture, 0, 0, null);
        }
        List<ImageLayer> hidden = new ArrayList<ImageLayer>();
        if (isSaving) {
            for (Object item : controller.images) {
                // Selected items are unselected just for this draw and remembered so they can be
                // selected again afterwards.
                if (item instanceof ImageLayer && ((ImageLayer) item).isSelected()) {
                    ((ImageLayer) item).setSelected(false);
                    hidden.add((ImageLayer) item);
                }
            }
        }
        controller.drawImages(canvas, false);
        controller.drawImages(canvas, true);
        for (ImageLayer item : hidden) {
            item.setSelected(true);
        }
        // Strokes are drawn last, so they lie over every item.
        controller.drawPaths(canvas);
    }
}
