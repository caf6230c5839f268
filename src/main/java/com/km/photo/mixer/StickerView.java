/*
 * Draws a frame collage in layers and routes its touches: the add-photo buttons take a touch
 * first, and everything else goes to a TouchController that holds the pictures and the strokes.
 * setupFrames and setFrameBitmap both call layoutFrame, and the frame is laid out only once both
 * the bitmap and the screen area are set, in either order. Pictures are drawn in two passes by
 * their free mode, so framed photos sit under the frame and free ones above it. Slot positions
 * stay in frame-bitmap pixels and are scaled to the view each time they are needed.
 */
package com.km.photo.mixer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.drawing.DrawingObject;
import com.km.photo.mixer.photomirror.ImageLayer;

import java.util.List;

/**
 * The frame-collage board. The frame bitmap is fitted into the screen area given to setupFrames
 * and centred; frameBounds holds its insets (left, top, right, bottom), as StickerActivity's
 * mapRectToBitmap reads them. Photos in the frame's slots are drawn under the frame (or under the
 * texture cut to the frame's shape), each cut to its slot; stickers and freehand strokes above it.
 * Each empty slot shows an add-photo button at its centre.
 */
public class StickerView extends View {

    /**
     * Passes on TouchController's tap: the picture under the finger, or null when the tap hit
     * empty board.
     */
    public interface OnTapListener {
        void onTap(Object object, TouchController.TouchPoint point);
    }

    /**
     * From this view status is always 0 and position is the slot number counting from 1.
     */
    public interface OnButtonClickListener {
        void onButtonClick(int status, int position);
    }

    /** Insets of the drawn frame inside the screen area: left == right, top == bottom. */
    public final Rect frameBounds = new Rect();

    /**
     * Owns the picture list and the strokes; addImage, getImages and removeImage work on its list
     * directly.
     */
    private final TouchController controller;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final RectF frameRect = new RectF();
    private Bitmap frameBitmap;
    private Bitmap texture;
    private Bitmap addPhotoIcon;
    private Point area;
    /**
     * Rows as AppConstants.getFrameRects returns them, or null; filled has one entry per row.
     */
    private float[][] slots;
    private boolean[] filled;
    /**
     * The slot whose button took ACTION_DOWN, or -1; while it is set, the rest of the gesture
     * never reaches the controller.
     */
    private int pressedButton = -1;
    private OnTapListener tapListener;
    private OnButtonClickListener buttonClickListener;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new TouchController(this);
        // Forwards through the field, so setOnTapListener works whether it is called before or
        // after this point, or never.
        controller.listener = new TouchController.Listener() {
            @Override
            public void onTap(Object item, TouchController.TouchPoint p) {
                if (tapListener != null) {
                    tapListener.onTap(item, p);
                }
            }
        };
    }

    public void setOnTapListener(OnTapListener listener) {
        this.tapListener = listener;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    public void setFrameBitmap(Bitmap bitmap) {
        this.frameBitmap = bitmap;
        layoutFrame();
    }

    /** The frame bitmap that was set, or null. */
    public Bitmap getBitmap() {
        return frameBitmap;
    }

    /**
     * Reads the slots of the frame (AppConstants.getFrameRects) and fits the frame into screenSize.
     */
    public void setupFrames(int frameResId, Bitmap addPhotoIcon, Point screenSize) {
        this.addPhotoIcon = addPhotoIcon;
        this.area = new Point(screenSize);
        this.slots = AppConstants.getFrameRects(frameResId);
        // With no slot list, filled is empty rather than null, so setSelectedFrame's bounds check
        // still holds.
        this.filled = new boolean[slots == null ? 0 : slots.length];
        layoutFrame();
        invalidate();
    }

    /** Marks the zero-based slot as holding a photo, which hides its add-photo button. */
    public void setSelectedFrame(int row) {
        // A row out of range is ignored, but the view still redraws.
        if (filled != null && row >= 0 && row < filled.length) {
            filled[row] = true;
        }
        invalidate();
    }

    public void setTexture(Bitmap bitmap) {
        this.texture = bitmap;
    }

    private void layoutFrame() {
        frameBounds.setEmpty();
        frameRect.setEmpty();
        // Nothing is laid out until both the frame bitmap and the area exist; an empty frameRect
        // then hides the frame and the buttons.
        if (frameBitmap == null || area == null || area.x <= 0 || area.y <= 0) {
            return;
        }
        // The smaller ratio keeps the whole frame visible: a 300 x 400 frame in a 1080 x 1920 area
        // gives min(3.6, 4.8) = 3.6, so it is drawn 1080 x 1440 with left 0 and top 240.
        float scale = Math.min(1f * area.x / frameBitmap.getWidth(), 1f * area.y / frameBitmap.getHeight());
        int left = Math.round((area.x - frameBitmap.getWidth() * scale) / 2f);
        int top = Math.round((area.y - frameBitmap.getHeight() * scale) / 2f);
        frameBounds.set(left, top, left, top);
        // Right and bottom mirror the insets, so frameRect is centred and has the scaled size,
        // give or take rounding.
        frameRect.set(left, top, area.x - left, area.y - top);
    }

    /** The zero-based slot's rect in view coordinates. */
    private RectF slotRect(int i) {
        // rx and ry turn frame pixels into view pixels; in the example above both are 3.6, so
        // frame_1's slot at x 30 to 270 becomes 108 to 972.
        float rx = frameRect.width() / frameBitmap.getWidth();
        float ry = frameRect.height() / frameBitmap.getHeight();
        float[] s = slots[i];
        return new RectF(frameRect.left + (s[0] - s[2] / 2f) * rx, frameRect.top + (s[1] - s[3] / 2f) * ry,
                frameRect.left + (s[0] + s[2] / 2f) * rx, frameRect.top + (s[1] + s[3] / 2f) * ry);
    }

    private boolean showsButtons() {
        // The buttons are hidden in freehand mode, so buttonAt returns -1 then and the touches
        // reach the drawing.
        return addPhotoIcon != null && frameBitmap != null && slots != null && !frameRect.isEmpty()
                && !controller.freeHand;
    }

    private RectF buttonRect(int i) {
        RectF slot = slotRect(i);
        // Half the icon's size on each side, so the button keeps the icon's pixel size, centred on
        // the slot.
        float w = addPhotoIcon.getWidth() / 2f;
        float h = addPhotoIcon.getHeight() / 2f;
        return new RectF(slot.centerX() - w, slot.centerY() - h, slot.centerX() + w, slot.centerY() + h);
    }

    /** The zero-based empty slot whose button is under (x, y), or -1. */
    private int buttonAt(float x, float y) {
        if (showsButtons()) {
            for (int i = 0; i < slots.length; i++) {
                if (!filled[i] && buttonRect(i).contains(x, y)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pressedButton = buttonAt(event.getX(), event.getY());
        }
        // A press that began on a button owns the whole gesture even when the finger slides off
        // it, so no drag starts on the picture beneath the button.
        if (pressedButton >= 0) {
            if (action == MotionEvent.ACTION_UP) {
                int button = pressedButton;
                pressedButton = -1;
                // Clicks only when the finger lifts over the same button it went down on; the slot
                // index is passed plus one, so slot 0 arrives as position 1.
                if (buttonAt(event.getX(), event.getY()) == button && buttonClickListener != null) {
                    buttonClickListener.onButtonClick(0, button + 1);
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                pressedButton = -1;
            }
            return true;
        }
        return controller.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A texture of the frame's size was cut to the frame's opaque part and takes its place;
        // any other texture is a background under everything.
        boolean frameTexture = texture != null && frameBitmap != null
                && texture.getWidth() == frameBitmap.getWidth() && texture.getHeight() == frameBitmap.getHeight();
        if (texture != null && !frameTexture) {
            // Drawn unscaled at the top-left corner, at the texture's own pixel size.
            canvas.drawBitmap(texture, 0, 0, paint);
        }
        // The non-free pictures go first so the frame covers their edges; the free pictures, the
        // strokes and the buttons then go on top.
        controller.drawImages(canvas, false);
        if (frameBitmap != null && !frameRect.isEmpty()) {
            canvas.drawBitmap(frameTexture ? texture : frameBitmap, null, frameRect, paint);
        }
        controller.drawImages(canvas, true);
        controller.drawPaths(canvas);
        if (showsButtons()) {
            for (int i = 0; i < slots.length; i++) {
                if (!filled[i]) {
                    canvas.drawBitmap(addPhotoIcon, null, buttonRect(i), paint);
                }
            }
        }
    }

    public void addImage(Object image) {
        controller.images.add(image);
    }

    public List<Object> getImages() {
        return controller.images;
    }

    public void removeImage(Object image) {
        controller.images.remove(image);
        invalidate();
    }

    /** Puts the last image at scale 1 with its top-left at position {x, y}. */
    public void placeLastImage(Context context, boolean fixed, int[] position) {
        ImageLayer image = controller.lastImage();
        if (image != null) {
            image.placeAt(position[0], position[1]);
        }
    }

    /**
     * Fits the last image into rect (view coordinates). Without a rect it is put at scale 1 around
     * the centre, each further image 30 px lower right, so that a list of photos does not pile up.
     */
    public void placeLastImageInRect(Context context, RectF rect) {
        ImageLayer image = controller.lastImage();
        if (image == null) {
            return;
        }
        if (rect != null) {
            image.fitInRect(rect);
            // Only a picture that is not in free mode is cut to its slot; a free one is just sized
            // to it.
            if (!image.isFreeMode()) {
                image.setClip(rect);
            }
            return;
        }
        // Before the first layout getWidth is 0, so the area given to setupFrames stands in; with
        // neither, the centre is 0, 0.
        int width = getWidth() > 0 ? getWidth() : area != null ? area.x : 0;
        int height = getHeight() > 0 ? getHeight() : area != null ? area.y : 0;
        // The offset repeats every five images: the 1st gets 0, the 2nd 30, the 5th 120 and the
        // 6th 0 again.
        int offset = 30 * ((controller.images.size() - 1) % 5);
        Bitmap bitmap = image.getBitmap();
        image.placeAt(width / 2f - bitmap.getWidth() / 2f + offset, height / 2f - bitmap.getHeight() / 2f + offset);
    }

    public void setDrawingObject(Object drawingObject) {
        // Anything that is not a DrawingObject is ignored and the brush stays as it was.
        if (drawingObject instanceof DrawingObject) {
            controller.brush = (DrawingObject) drawingObject;
        }
    }

    public void setBrushSize(int size) {
        controller.setBrushSize(size);
    }

    public void setDrawColor(int color) {
        controller.setDrawColor(color);
    }

    public void setFreHandDrawMode(boolean freeHand) {
        controller.freeHand = freeHand;
        invalidate();
    }

    public void undo() {
        controller.undo();
        invalidate();
    }

    public void redo() {
        controller.redo();
        invalidate();
    }

    /** True when the board holds a photo, sticker or text. */
    public boolean canSave() {
        // Strokes don't count, so a board with only freehand drawing can't be saved.
        return !controller.images.isEmpty();
    }
}
