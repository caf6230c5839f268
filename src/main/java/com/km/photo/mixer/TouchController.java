/*
 * Turns the raw touch events of one view into moves of its pictures and into freehand strokes. In
 * freehand mode every event goes to drawStroke; otherwise ACTION_DOWN picks the picture under the
 * finger, a move drags it by the step since the last event, a second finger takes a snapshot of
 * its state so scale and angle are set relative to where the pinch began, and ACTION_UP reports a
 * tap when the finger never went past TAP_SLOP. The owning view calls drawImages and drawPaths
 * from its onDraw, and every event ends with invalidate so it redraws. Strokes and undone strokes
 * form two stacks for undo and redo.
 */
package com.km.photo.mixer;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.drawing.DrawingObject;
import com.km.photo.mixer.freecollage.sticker.state.StickerState;
import com.km.photo.mixer.photomirror.ImageLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The touch handling the boards share: one finger drags the picture under it, two fingers scale
 * and rotate it, a short touch is a tap; in freehand mode the finger draws strokes with the brush,
 * which undo and redo take back and put again.
 */
public class TouchController {

    /** A touch position in view coordinates. */
    public static class TouchPoint {
        private float x;
        private float y;

        public TouchPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }
    }

    /** What the board hears of a touch; item is the picture under the first finger, or null. */
    public interface Listener {
        default void onTouchDown(TouchPoint p) {
        }

        void onTap(Object item, TouchPoint p);

        default void onTouchUp(Object item, TouchPoint p) {
        }
    }

    /**
     * Pixels the first finger may stray from where it went down, on either axis, and still make a
     * tap: 10 px away is still a tap, 11 px is not.
     */
    private static final float TAP_SLOP = 10;

    private final View view;
    /** The pictures on the board, bottom first. */
    public final List<Object> images = new CopyOnWriteArrayList<>();
    public Listener listener;
    public boolean freeHand;
    public DrawingObject brush;
    /**
     * Strokes in drawing order, oldest first; undone holds the strokes taken back, the latest one
     * at the end.
     */
    private final List<DrawingObject> strokes = new ArrayList<>();
    private final List<DrawingObject> undone = new ArrayList<>();
    /**
     * The stroke the finger is drawing now; null between gestures, or when no brush was set at
     * ACTION_DOWN.
     */
    private DrawingObject stroke;
    private ImageLayer active;
    /**
     * The state of the active picture when the second finger went down; each pinch move is applied
     * to it rather than to the last step, so rounding does not add up.
     */
    private StickerState pinchStart;
    private float downX, downY, lastX, lastY, pinchDistance, pinchAngle;
    private boolean moved;

    public TouchController(View view) {
        this.view = view;
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // In freehand mode no picture moves and the listener hears nothing.
        if (freeHand) {
            drawStroke(event.getActionMasked(), x, y);
            view.invalidate();
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                // May be null; then moves change nothing and a tap reports a null item.
                active = itemAt(x, y);
                if (listener != null) {
                    listener.onTouchDown(new TouchPoint(x, y));
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger always rules out a tap, even if neither finger moves.
                moved = true;
                // Only the second finger starts a pinch; a third one leaves the pinch of the first
                // two going.
                if (active != null && event.getPointerCount() == 2) {
                    pinchStart = active.getState();
                    pinchDistance = distance(event);
                    pinchAngle = angle(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > TAP_SLOP || Math.abs(y - downY) > TAP_SLOP) {
                    moved = true;
                }
                // pinchDistance > 0 keeps the division safe when both fingers went down on the
                // same spot. Fingers 100 px apart that spread to 150 give scale 1.5 times the
                // starting scale; the turn added is the change in the atan2 result since the pinch
                // began, in radians.
                if (active != null && pinchStart != null && event.getPointerCount() >= 2 && pinchDistance > 0) {
                    float scale = distance(event) / pinchDistance;
                    active.setPosition(pinchStart.centerX, pinchStart.centerY, pinchStart.scaleX * scale,
                            pinchStart.scaleY * scale, pinchStart.angle + angle(event) - pinchAngle);
                } else if (active != null && event.getPointerCount() == 1) {
                    StickerState state = active.getState();
                    active.setPosition(state.centerX + x - lastX, state.centerY + y - lastY, state.scaleX,
                            state.scaleY, state.angle);
                }
                // Updated on every move so the next drag step is measured from here.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the pinch; only a new second finger starts another.
                pinchStart = null;
                // The drag goes on from the finger that stays, so the picture does not jump: when
                // index 0 lifts, index 1 stays, otherwise index 0 stays.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
                TouchPoint p = new TouchPoint(x, y);
                if (listener != null) {
                    // A tap is reported before the touch-up, both with the same item and point.
                    if (!moved) {
                        listener.onTap(active, p);
                    }
                    listener.onTouchUp(active, p);
                }
                active = null;
                pinchStart = null;
                break;
            default:
                break;
        }
        view.invalidate();
        return true;
    }

    private void drawStroke(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN && brush != null) {
            stroke = brush.newStroke();
            stroke.startPath(x, y);
            // The stroke is kept from its first point, and a new stroke empties the redo stack, so
            // redo can't bring back strokes taken back before it.
            strokes.add(stroke);
            undone.clear();
        } else if (action == MotionEvent.ACTION_MOVE && stroke != null) {
            stroke.addPoint(x, y);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            stroke = null;
        }
    }

    /** The topmost picture under the point: free pictures first, then those under a frame. */
    private ImageLayer itemAt(float x, float y) {
        // Free pictures are checked first, in the order the board draws them, so the touch goes to
        // what lies on top.
        for (boolean freeMode : new boolean[]{true, false}) {
            // Scanning from the end finds the topmost one, as later items are drawn last.
            for (int i = images.size() - 1; i >= 0; i--) {
                Object item = images.get(i);
                if (item instanceof ImageLayer && ((ImageLayer) item).isFreeMode() == freeMode
                        && ((ImageLayer) item).contains(x, y)) {
                    return (ImageLayer) item;
                }
            }
        }
        return null;
    }

    private static float distance(MotionEvent event) {
        // Only pointers 0 and 1 are used, here and in angle.
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
    }

    /** The last added picture, or null. */
    public ImageLayer lastImage() {
        Object last = images.isEmpty() ? null : images.get(images.size() - 1);
        // A last item that is not an ImageLayer gives null even when earlier items are.
        return last instanceof ImageLayer ? (ImageLayer) last : null;
    }

    /** Draws, in order, the pictures whose free mode is the given one. */
    public void drawImages(Canvas canvas, boolean freeMode) {
        for (Object item : images) {
            if (item instanceof ImageLayer && ((ImageLayer) item).isFreeMode() == freeMode) {
                ((ImageLayer) item).draw(canvas);
            }
        }
    }

    public void drawPaths(Canvas canvas) {
        for (DrawingObject drawn : strokes) {
            drawn.draw(canvas);
        }
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            // Undo moves the newest stroke onto undone and redo moves the newest undone one back,
            // so strokes come and go in reverse drawing order.
            undone.add(strokes.remove(strokes.size() - 1));
            view.invalidate();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            view.invalidate();
        }
    }

    public void setDrawColor(int color) {
        if (brush != null) {
            brush.setColor(color);
        }
    }

    public void setBrushSize(int size) {
        if (brush != null) {
            brush.setStrokeWidth(size);
        }
    }
}
