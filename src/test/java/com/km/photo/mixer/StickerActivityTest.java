/*
 * Robolectric tests of the frame collage editor. They cover picking photos into frame slots and
 * how they show through the frame, saving, the frame texture, freehand undo and redo, and stickers
 * and text from the libraries. Each test starts the activity with a frame drawable in the frame
 * extra, runs async tasks inline and idles the main looper, so loading finishes before any
 * assertion; board is the editor's StickerView. Slots come from AppConstants.getFrameRects as a
 * centre and a size and are mapped to screen coordinates by the activity's mapRectToBitmap, which
 * all touches and pixel checks rely on.
 */
package com.km.photo.mixer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photo.mixer.freecollage.stickers.BitmapSticker;
import com.km.textartlib.TextArtLibActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.kptrxfm.photo.maker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StickerActivity activity;
    private StickerView board;

    @Before
    public void start() {
        // Most tests use frame_1; a test that needs another frame calls start again, which
        // replaces activity and board.
        start(R.drawable.frame_1);
    }

    private void start(int frame) {
        // Async tasks run on the calling thread, so decoding and saving complete inside the call
        // that triggers them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(app, StickerActivity.class).putExtra("frame", frame);
        activity = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
        idle();
        board = activity.findViewById(R.id.sticker);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are both now, and each event is recycled once it has been
        // dispatched.
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        board.dispatchTouchEvent(e);
        e.recycle();
    }

    private Bitmap shot() {
        // Draws the board at its laid-out size into a fresh bitmap, so pixels can be read at board
        // coordinates.
        Bitmap b = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(b));
        return b;
    }

    /** The slot of frame_1 in screen coordinates, as the activity maps it. */
    private RectF slotOnScreen() {
        return slotOnScreen(R.drawable.frame_1, 0);
    }

    private RectF slotOnScreen(int frame, int slot) {
        // Each slot is stored as centre x, centre y, width and height; for example, centre
        // (80,110) with size 120x180 gives the rect 20,20,140,200 before mapping.
        float[] s = AppConstants.getFrameRects(frame)[slot];
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        // The display size is passed along so the activity maps from frame coordinates to where
        // the frame is drawn on this screen.
        return activity.mapRectToBitmap(screen, new RectF(s[0] - s[2] / 2, s[1] - s[3] / 2,
                s[0] + s[2] / 2, s[1] + s[3] / 2));
    }

    /** Taps the empty slot's add button and gives back a photo of one colour from the gallery. */
    private File pickPhoto(RectF slot, String name, int color) throws Exception {
        // A tap at the centre of the slot hits the empty slot's add button, which must request the
        // gallery with request code 1.
        touch(MotionEvent.ACTION_DOWN, slot.centerX(), slot.centerY());
        touch(MotionEvent.ACTION_UP, slot.centerX(), slot.centerY());
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GalleryTabActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(1, pick.requestCode);

        File photo = new File(app.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the file in the path extra as the gallery would, and idling lets the photo load
        // into the slot.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("path", photo.getPath()));
        idle();
        return photo;
    }

    @Test
    public void photoPickedForASlotSitsInItAndTheCollageIsSaved() throws Exception {
        start(R.drawable.frame_3);
        RectF slot = slotOnScreen(R.drawable.frame_3, 0);
        File photo = pickPhoto(slot, "red.png", Color.RED);
        assertEquals(1, board.getImages().size());
        PhotoSticker sticker = (PhotoSticker) board.getImages().get(0);
        assertEquals(photo.getPath(), sticker.getPath());
        // getFrame holds the slot in frame coordinates, while getBounds is in screen coordinates
        // and must cover the mapped slot to within one pixel.
        assertEquals(new RectF(20, 20, 140, 200), sticker.getFrame());
        RectF bounds = sticker.getBounds();
        assertTrue(bounds + " covers " + slot, bounds.left <= slot.left + 1 && bounds.top <= slot.top + 1
                && bounds.right >= slot.right - 1 && bounds.bottom >= slot.bottom - 1);
        // The neighbouring slot's photo, added last, overflows its slot too but shows only inside it.
        pickPhoto(slotOnScreen(R.drawable.frame_3, 1), "yellow.png", Color.YELLOW);
        // The photo shows through the slot (its add button is gone); the frame hides what overflows.
        Bitmap screen = shot();
        // The centre and both inner edges show red, while a point four pixels left of the slot
        // shows the frame instead.
        assertEquals(Color.RED, screen.getPixel((int) slot.centerX(), (int) slot.centerY()));
        assertEquals(Color.RED, screen.getPixel((int) slot.left + 3, (int) slot.top + 3));
        assertEquals(Color.RED, screen.getPixel((int) slot.right - 5, (int) slot.centerY()));
        assertNotEquals(Color.RED, screen.getPixel((int) slot.left - 4, (int) slot.centerY()));
        // A tap there takes the photo that shows there: Filter sends the red photo.
        touch(MotionEvent.ACTION_DOWN, slot.right - 5, slot.centerY());
        touch(MotionEvent.ACTION_UP, slot.right - 5, slot.centerY());
        // The tap opens a dialog whose filter button starts the effects screen with the tapped
        // photo's file as inputpath.
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewFilterPhoto).performClick();
        assertEquals(photo.getPath(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("inputpath"));

        File dir = new File(AppConstants.SAVE_PATH);
        // Files are counted first because SAVE_PATH may already hold earlier saves; exactly one
        // new file is expected.
        int before = dir.exists() ? dir.list().length : 0;
        activity.findViewById(R.id.imgViewSave).performClick();
        idle();
        File[] saved = dir.listFiles();
        assertEquals(before + 1, saved.length);
        // After sorting by path, the test takes the last file as the newly saved collage.
        Arrays.sort(saved);
        File newest = saved[saved.length - 1];
        Bitmap collage = BitmapFactory.decodeFile(newest.getPath());
        // The saved collage has the board's width, so the slot pixels can be checked at the same
        // coordinates.
        assertEquals(board.getWidth(), collage.getWidth());
        assertEquals(Color.RED, collage.getPixel((int) slot.centerX(), (int) slot.centerY()));
        assertEquals(Color.RED, collage.getPixel((int) slot.right - 5, (int) slot.centerY()));
        assertEquals(app.getString(R.string.collage_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyBoardIsNotSaved() {
        // With nothing on the board, pressing save only shows the save-clicked toast.
        activity.findViewById(R.id.imgViewSave).performClick();
        idle();
        assertEquals(app.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTextureFillsOnlyTheOpaquePartOfTheFrame() {
        // The first texture, made for frame_1, comes back at 300x400: transparent at the centre
        // where the frame is open and opaque at both corners.
        Bitmap texture = activity.getTextureBitmap(AppConstants.TEXTURES[0]);
        assertEquals(300, texture.getWidth());
        assertEquals(400, texture.getHeight());
        assertEquals(0, Color.alpha(texture.getPixel(150, 200)));
        assertEquals(255, Color.alpha(texture.getPixel(10, 10)));
        assertEquals(255, Color.alpha(texture.getPixel(290, 390)));
    }

    @Test
    public void undoTakesTheLastStrokeAwayAndRedoBringsItBack() {
        activity.findViewById(R.id.imgViewDrawFreehand).performClick();
        idle();
        // The colour button hides the panel that freehand showed, and shows it again.
        ViewGroup colours = activity.findViewById(R.id.colorRelative);
        // colorRelative holds the colour panel that freehand showed: the first click empties it,
        // and the second puts the single panel back.
        activity.findViewById(R.id.imageViewColorbtn).performClick();
        assertEquals(0, colours.getChildCount());
        activity.findViewById(R.id.imageViewColorbtn).performClick();
        assertEquals(1, colours.getChildCount());
        RectF slot = slotOnScreen();
        // Takes a snapshot before drawing; the stroke then crosses the slot from 20 px inside its
        // left edge to 20 px inside its right edge.
        Bitmap empty = shot();
        touch(MotionEvent.ACTION_DOWN, slot.left + 20, slot.centerY());
        touch(MotionEvent.ACTION_MOVE, slot.centerX(), slot.centerY());
        touch(MotionEvent.ACTION_UP, slot.right - 20, slot.centerY());
        Bitmap drawn = shot();
        assertFalse(drawn.sameAs(empty));

        // Undo must restore the empty image exactly, and redo the drawn one, pixel for pixel.
        activity.findViewById(R.id.imageViewUndoClick).performClick();
        assertTrue(shot().sameAs(empty));
        activity.findViewById(R.id.imageViewRedoClick).performClick();
        assertTrue(shot().sameAs(drawn));
    }

    /** The sticker and text-art libraries, run for real, put a sticker and a centred text on the board. */
    @Test
    public void stickerAndTextFromTheLibrariesLandOnTheBoard() {
        // The sticker library loads its images through the universal image loader singleton, which
        // is initialised only if it is not already.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        activity.findViewById(R.id.imageViewSticker).performClick();
        // The sticker button must use request code 1001; the first item of the first group is
        // clicked, then the root's second child, and the result is handed back.
        ViewGroup stickers = openLibrary(StickerCategoryActivity.class, 1001);
        ((ViewGroup) stickers.getChildAt(0)).getChildAt(0).performClick();
        stickers.getChildAt(1).performClick();
        giveBack();
        activity.findViewById(R.id.imgViewAddText).performClick();
        // Text art must use request code 1100; the typed text is confirmed with the root's second
        // child.
        ViewGroup text = openLibrary(TextArtLibActivity.class, 1100);
        ((EditText) text.getChildAt(0)).setText("Hello");
        text.getChildAt(1).performClick();
        giveBack();
        // The sticker is image 0 and the text is image 1, and the text must land centred on the
        // board within one pixel.
        assertEquals(2, board.getImages().size());
        RectF textBounds = ((BitmapSticker) board.getImages().get(1)).getBounds();
        assertEquals(board.getWidth() / 2f, textBounds.centerX(), 1);
        assertEquals(board.getHeight() / 2f, textBounds.centerY(), 1);
    }

    /**
     * Shared by openLibrary and giveBack: the request the activity made and the library activity
     * started for it, so openLibrary has to run first.
     */
    private ShadowActivity.IntentForResult request;
    private Activity library;

    /** Starts the library screen the activity asked for and returns its root view to drive. */
    private ViewGroup openLibrary(Class<? extends Activity> screen, int requestCode) {
        request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        library = Robolectric.buildActivity(screen, request.intent).setup().get();
        // Returns the first child of the content view, which is the library's own layout root.
        return (ViewGroup) ((ViewGroup) library.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void giveBack() {
        // Feeds the library's result code and intent to the editor as the answer to the recorded
        // request.
        shadowOf(activity).receiveResult(request.intent, shadowOf(library).getResultCode(),
                shadowOf(library).getResultIntent());
        idle();
    }
}
