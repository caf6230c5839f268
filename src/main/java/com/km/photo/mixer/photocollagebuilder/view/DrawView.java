/*
 * Shows a background photo at its natural size, centred in the view, with the TouchController's
 * images drawn both beneath it and above it. Non-free images go beneath and show through the
 * photo's transparent areas; free ones go above, followed by the freehand strokes and the tappable
 * add icons. Touch events are offered first to the add icons, then to the controller, whose
 * callbacks are shifted from view to image coordinates before they reach the ObjectTouchListener.
 * imageRect is recomputed whenever the background or the view size changes, because icon
 * hit-testing and drawing are both offset by it.
 */
package com.km.photo.mixer.photocollagebuilder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.drawing.DrawingObject;
import com.km.photo.mixer.TouchController;
import com.km.photo.mixer.photomirror.ImageLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo frame builder's board: the background photo with its transparent areas, the photos
 * under the areas, stickers, text art and freehand strokes. Touches, items and strokes are
 * handled by the shared TouchController; this view owns the background, imageRect and the add
 * icons. The background is drawn unscaled; once it is set, the board takes its size (at most the
 * space it is given), so the board is the photo. Areas, add icon centres and the points given to
 * the ObjectTouchListener are relative to imageRect's top-left.
 */
public class DrawView extends View {

    /**
     * Every point passed to these callbacks has already been shifted by toImage, so it is relative
     * to the background's top-left corner, not the view's.
     */
    public interface ObjectTouchListener {
        /** A tap: obj is the topmost image under it, or null on empty space. */
        void onObjectTouched(Object obj, TouchController.TouchPoint point);

        /** The last finger went up; obj as in onObjectTouched. */
        void onTouchUp(Object obj, TouchController.TouchPoint point);

        void onTouchDown(TouchController.TouchPoint point);
    }

    /**
     * Receives the index of an add icon that was pressed and released on that same icon.
     */
    public interface ButtonClickListener {
        void onAddButtonClick(int index);
    }

    /** The background's bounds in view coordinates. */
    public RectF imageRect = new RectF();
    /**
     * Add icons are drawn and tappable only while this is true.
     */
    public boolean showAddIcon;
    /** While true (a capture for saving), the add icons are not drawn. */
    public boolean isSaving;

    private final TouchController controller;
    private Bitmap background;
    private ObjectTouchListener touchListener;
    private ButtonClickListener buttonListener;
    /** The add icons shown; an icon's index is the number of icons added before it. */
    private final List<AddIcon> addIcons = new ArrayList<>();
    /** How many icons have been added so far. */
    protected int iconCount;
    /**
     * The index of the icon under the current gesture's first finger, or -1 when the gesture
     * belongs to the TouchController; it is set only on ACTION_DOWN.
     */
    private int pressedIcon = -1;

    /**
     * One add icon: its bitmap, its centre in image coordinates and its fixed index.
     */
    private static class AddIcon {
        final Bitmap bitmap;
        final float x;
        final float y;
        final int index;

        AddIcon(Bitmap bitmap, float x, float y, int index) {
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
            this.index = index;
        }
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new TouchController(this);
        // The controller reports gesture results back through this listener; each callback is
        // dropped when no ObjectTouchListener is set.
        controller.listener = new TouchController.Listener() {
            @Override
            public void onTouchDown(TouchController.TouchPoint p) {
                if (touchListener != null) {
                    touchListener.onTouchDown(toImage(p));
                }
            }

            @Override
            public void onTap(Object item, TouchController.TouchPoint p) {
                if (touchListener != null) {
                    touchListener.onObjectTouched(item, toImage(p));
                }
            }

            @Override
            public void onTouchUp(Object item, TouchController.TouchPoint p) {
                if (touchListener != null) {
                    touchListener.onTouchUp(item, toImage(p));
                }
            }
        };
    }

    private TouchController.TouchPoint toImage(TouchController.TouchPoint p) {
        // E.g. with imageRect at (40, 100), a touch at view (140, 150) is reported as (100, 50).
        return new TouchController.TouchPoint(p.getX() - imageRect.left, p.getY() - imageRect.top);
    }

    /**
     * With listen true, the context receives the touch callbacks when it is an
     * ObjectTouchListener.
     */
    public void init(Context context, boolean listen) {
        // Passing listen false, or a context that does not implement the interface, clears any
        // earlier listener, so no callbacks are delivered.
        touchListener = listen && context instanceof ObjectTouchListener ? (ObjectTouchListener) context : null;
    }

    public void setOnButtonClickListener(ButtonClickListener listener) {
        buttonListener = listener;
    }

    public void setFreHandDrawMode(boolean on) {
        controller.freeHand = on;
    }

    public void setDrawingObject(Object brush) {
        // brush must be a DrawingObject; anything else makes the cast throw ClassCastException.
        controller.brush = (DrawingObject) brush;
    }

    public void undo() {
        controller.undo();
    }

    public void redo() {
        controller.redo();
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        background = bitmap;
        // imageRect is computed from the current size now; requestLayout may then change the size,
        // and onSizeChanged recomputes it.
        updateImageRect();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (background == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // resolveSize keeps the bitmap's size unless the parent's spec is smaller (AT_MOST) or
            // fixed (EXACTLY), so the board matches the photo whenever there is room.
            setMeasuredDimension(resolveSize(background.getWidth(), widthMeasureSpec),
                    resolveSize(background.getHeight(), heightMeasureSpec));
        }
    }

    private void updateImageRect() {
        if (background == null) {
            imageRect.setEmpty();
            return;
        }
        // Centres the bitmap when the view is larger, e.g. view 1080 wide and bitmap 1000 wide
        // give left = 40. When the view is smaller, the offset is clamped to 0 and the bitmap runs
        // past the view's right or bottom edge.
        int left = Math.max(0, (getWidth() - background.getWidth()) / 2);
        int top = Math.max(0, (getHeight() - background.getHeight()) / 2);
        imageRect.set(left, top, left + background.getWidth(), top + background.getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps imageRect in step with layout, since setBackgroundBitmap may run before the view
        // has its final size.
        updateImageRect();
    }

    public void addImage(Object image) {
        controller.images.add(image);
    }

    /** Tolerates null and images already removed. */
    public void removeImage(Object image) {
        controller.images.remove(image);
    }

    public List<Object> getImages() {
        // Returns the controller's own list, not a copy, so changes made through it affect what is
        // drawn and touched.
        return controller.images;
    }

    /** Puts the last added image at scale 1 with its top-left at xy; redraw asks for a redraw. */
    public void loadImages(Context context, boolean redraw, int[] xy) {
        // Only the most recently added image is placed; nothing happens when the controller has
        // none.
        ImageLayer image = controller.lastImage();
        if (image != null) {
            image.placeAt(xy[0], xy[1]);
        }
        if (redraw) {
            postInvalidate();
        }
    }

    /** Fits the last added image over rect (view coordinates). */
    public void loadImageInRect(Context context, RectF rect) {
        ImageLayer image = controller.lastImage();
        if (image != null) {
            image.fitInRect(rect);
        }
    }

    /** centre is in image coordinates; the point is copied. */
    public void addIcon(Bitmap icon, Point centre) {
        synchronized (addIcons) {
            // iconCount only ever grows, so each icon keeps a unique index even after others are
            // removed.
            addIcons.add(new AddIcon(icon, centre.x, centre.y, iconCount++));
        }
        postInvalidate();
    }

    /** Removes the icon with that index; an unknown index is ignored. */
    public void removeAddIcon(int index) {
        synchronized (addIcons) {
            // Walks backwards so that removing an entry does not skip the next one.
            for (int i = addIcons.size() - 1; i >= 0; i--) {
                if (addIcons.get(i).index == index) {
                    addIcons.remove(i);
                }
            }
        }
        postInvalidate();
    }

    /** The index of the icon at (x, y) in view coordinates, or -1. Icons are at least 48dp wide to tap. */
    private int iconAt(float x, float y) {
        // Half of the 48dp minimum tap square: e.g. at density 2 this is 48 px, so a 40 px icon is
        // hit anywhere within 48 px of its centre on each axis.
        float minHalf = 24 * getResources().getDisplayMetrics().density;
        synchronized (addIcons) {
            // Searches from the last added icon, which is drawn on top, so overlapping icons
            // resolve to the visible one.
            for (int i = addIcons.size() - 1; i >= 0; i--) {
                AddIcon icon = addIcons.get(i);
                float half = Math.max(Math.max(icon.bitmap.getWidth(), icon.bitmap.getHeight()) / 2f, minHalf);
                // Icon centres are in image coordinates, so imageRect's top-left is added before
                // comparing them with the touch in view coordinates.
                if (Math.abs(x - (imageRect.left + icon.x)) <= half && Math.abs(y - (imageRect.top + icon.y)) <= half) {
                    return icon.index;
                }
            }
        }
        return -1;
    }

    /** A touch that starts on an add icon is the icon's; all others go to the TouchController. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Icons are ignored while hidden or during freehand drawing, so those touches always
            // reach the controller.
            pressedIcon = showAddIcon && !controller.freeHand ? iconAt(event.getX(), event.getY()) : -1;
        }
        if (pressedIcon < 0) {
            // Once a gesture has not started on an icon, every later event of it goes to the
            // controller, even if the finger moves over an icon.
            return controller.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int index = pressedIcon;
            pressedIcon = -1;
            // A click fires only if the finger lifts while still over the same icon; dragging off
            // the icon, or a cancel, just ends the press.
            if (action == MotionEvent.ACTION_UP && buttonListener != null && iconAt(event.getX(), event.getY()) == index) {
                buttonListener.onAddButtonClick(index);
            }
        }
        // Icon gestures are consumed so that the view keeps receiving the rest of them.
        return true;
    }

    /** The board without the photos under the areas and without the add icons. */
    public void drawTemplate(Canvas canvas) {
        if (background != null) {
            canvas.drawBitmap(background, imageRect.left, imageRect.top, null);
        }
        // Only the images selected by true here are drawn over the background; the others are
        // drawn beneath it in onDraw.
        controller.drawImages(canvas, true);
        controller.drawPaths(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn first so that the background, drawn next, covers them everywhere except in its
        // transparent areas.
        controller.drawImages(canvas, false);
        drawTemplate(canvas);
        if (showAddIcon && !isSaving) {
            // Uses the same lock as addIcon and removeAddIcon, so the list cannot change while it
            // is being iterated.
            synchronized (addIcons) {
                for (AddIcon icon : addIcons) {
                    canvas.drawBitmap(icon.bitmap, imageRect.left + icon.x - icon.bitmap.getWidth() / 2f,
                            imageRect.top + icon.y - icon.bitmap.getHeight() / 2f, null);
                }
            }
        }
    }
}
