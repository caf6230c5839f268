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
 * The template filler's board: a saved template (a photo with transparent areas), the photos
 * under its areas, stickers, text art and freehand strokes. Touches, items and strokes are
 * handled by the shared TouchController; this view owns the background, imageRect, the template
 * areas and their add buttons. The background is drawn unscaled, centred when smaller than the
 * view. Areas, button centres and the points given to the TapListener are relative to
 * imageRect's top-left.
 */
public class DrawViewTemplate extends View {

    public interface TapListener {
        /** A tap: object is the topmost image under it, or null on empty space. */
        void onObjectTouched(Object object, TouchController.TouchPoint point);

        /** A first finger went down. */
        void onTargetSelected(TouchController.TouchPoint point);

        /** The last finger went up; object as in onObjectTouched. */
        void onObjectReleased(Object object, TouchController.TouchPoint point);
    }

    public interface OnButtonClickListener {
        void onAreaSelected(int areaIndex);
    }

    /** The background's bounds in view coordinates. */
    public RectF imageRect = new RectF();
    public boolean showAddButtons;
    /** While true (a capture for saving), the add buttons are not drawn. */
    public boolean saving;

    private final TouchController controller;
    private Bitmap background;
    private TapListener tapListener;
    private OnButtonClickListener buttonListener;
    private List<RectF> templateRects = new ArrayList<>();
    /** The add buttons of the areas that have no photo yet. */
    private final List<AddButton> buttons = new ArrayList<>();
    private int areaCount;
    private AddButton pressedButton;

    private static class AddButton {
        final Bitmap bitmap;
        final float x;
        final float y;
        final int area;

        AddButton(Bitmap bitmap, float x, float y, int area) {
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
            this.area = area;
        }
    }

    public DrawViewTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new TouchController(this);
        controller.listener = new TouchController.Listener() {
            @Override
            public void onTouchDown(TouchController.TouchPoint p) {
                if (tapListener != null) {
                    tapListener.onTargetSelected(toImage(p));
                }
            }

            @Override
            public void onTap(Object item, TouchController.TouchPoint p) {
                if (tapListener != null) {
                    tapListener.onObjectTouched(item, toImage(p));
                }
            }

            @Override
            public void onTouchUp(Object item, TouchController.TouchPoint p) {
                if (tapListener != null) {
                    tapListener.onObjectReleased(item, toImage(p));
                }
            }
        };
    }

    private TouchController.TouchPoint toImage(TouchController.TouchPoint p) {
        return new TouchController.TouchPoint(p.getX() - imageRect.left, p.getY() - imageRect.top);
    }

    /** With listen true, the context receives the touch callbacks when it is a TapListener. */
    public void loadImages(Context context, boolean listen) {
        tapListener = listen && context instanceof TapListener ? (TapListener) context : null;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        buttonListener = listener;
    }

    public void setFreHandDrawMode(boolean on) {
        controller.freeHand = on;
    }

    public void setDrawingObject(Object brush) {
        controller.brush = (DrawingObject) brush;
    }

    public void undo() {
        controller.undo();
    }

    public void redo() {
        controller.redo();
    }

    public void setBitmap(Bitmap bitmap) {
        background = bitmap;
        updateImageRect();
        invalidate();
    }

    private void updateImageRect() {
        if (background == null) {
            imageRect.setEmpty();
            return;
        }
        int left = Math.max(0, (getWidth() - background.getWidth()) / 2);
        int top = Math.max(0, (getHeight() - background.getHeight()) / 2);
        imageRect.set(left, top, left + background.getWidth(), top + background.getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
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
        return controller.images;
    }

    private ImageLayer lastImage() {
        List<Object> images = controller.images;
        return images.isEmpty() ? null : (ImageLayer) images.get(images.size() - 1);
    }

    /** Puts the last added image at scale 1 with its top-left at xy; redraw asks for a redraw. */
    public void loadImages(Context context, boolean redraw, int[] xy) {
        ImageLayer image = lastImage();
        if (image != null) {
            image.placeAt(xy[0], xy[1]);
        }
        if (redraw) {
            postInvalidate();
        }
    }

    /** Fits the last added image over rect (view coordinates). */
    public void fitImageToRect(Context context, RectF rect) {
        ImageLayer image = lastImage();
        if (image != null) {
            image.fitInRect(rect);
        }
    }

    /** The template areas, in image coordinates; addButton gives each one a button. */
    public void setRectTemplatesShapeList(ArrayList<RectF> rects) {
        templateRects = rects;
    }

    /**
     * Gives every template area that has had no button yet a button at its centre. When all
     * have one, adds a button at p (image coordinates) for a newly cut area.
     */
    public void addButton(Bitmap icon, Point p) {
        synchronized (buttons) {
            if (areaCount < templateRects.size()) {
                for (; areaCount < templateRects.size(); areaCount++) {
                    RectF r = templateRects.get(areaCount);
                    buttons.add(new AddButton(icon, r.centerX(), r.centerY(), areaCount));
                }
            } else {
                buttons.add(new AddButton(icon, p.x, p.y, areaCount++));
            }
        }
        postInvalidate();
    }

    /** The area holds a photo now: its button goes. */
    public void setAreaFilled(int areaIndex) {
        removeButton(areaIndex);
    }

    public void removeArea(int areaIndex) {
        removeButton(areaIndex);
    }

    private void removeButton(int areaIndex) {
        synchronized (buttons) {
            for (int i = buttons.size() - 1; i >= 0; i--) {
                if (buttons.get(i).area == areaIndex) {
                    buttons.remove(i);
                }
            }
        }
        postInvalidate();
    }

    /** The button at (x, y) in view coordinates, or null. Buttons are at least 48dp wide to tap. */
    private AddButton buttonAt(float x, float y) {
        float minHalf = 24 * getResources().getDisplayMetrics().density;
        synchronized (buttons) {
            for (int i = buttons.size() - 1; i >= 0; i--) {
                AddButton b = buttons.get(i);
                float half = Math.max(Math.max(b.bitmap.getWidth(), b.bitmap.getHeight()) / 2f, minHalf);
                if (Math.abs(x - (imageRect.left + b.x)) <= half && Math.abs(y - (imageRect.top + b.y)) <= half) {
                    return b;
                }
            }
        }
        return null;
    }

    /** A touch that starts on an add button is the button's; all others go to the TouchController. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pressedButton = showAddButtons && !controller.freeHand ? buttonAt(event.getX(), event.getY()) : null;
        }
        if (pressedButton == null) {
            return controller.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            AddButton button = pressedButton;
            pressedButton = null;
            if (action == MotionEvent.ACTION_UP && buttonListener != null && buttonAt(event.getX(), event.getY()) == button) {
                buttonListener.onAreaSelected(button.area);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        controller.drawImages(canvas, false);
        if (background != null) {
            canvas.drawBitmap(background, imageRect.left, imageRect.top, null);
        }
        controller.drawImages(canvas, true);
        controller.drawPaths(canvas);
        if (showAddButtons && !saving) {
            synchronized (buttons) {
                for (AddButton b : buttons) {
                    canvas.drawBitmap(b.bitmap, imageRect.left + b.x - b.bitmap.getWidth() / 2f,
                            imageRect.top + b.y - b.bitmap.getHeight() / 2f, null);
                }
            }
        }
    }
}
