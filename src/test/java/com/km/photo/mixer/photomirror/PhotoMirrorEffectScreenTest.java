/*
 * Tests the mirror screen, which takes its photo from the static
 * PhotoMirrorEffectScreen.sourceBitmap set before the activity is built. The first test adds a
 * text layer through the text-art result, saves, and reads pixels of the one new file in the save
 * folder to check the reflected halves and the layer. It then deletes the layer through its tap
 * menu and applies a 3D frame. The second test checks that the screen closes with a toast when no
 * photo is set. The third renders a grid of coloured cells through a bare MirrorView for each
 * mirror type and compares cell centres. Saving and frame loading finish off the main thread, so
 * await polls the looper.
 */
package com.km.photo.mixer.photomirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;

import com.km.photo.mixer.AppConstants;
import com.km.photo.mixer.photomirror.FourMirror.FourMirrorType;
import com.km.photo.mixer.photomirror.TwoMirror.TwoMirrorType;
import com.kptrxfm.photo.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMirrorEffectScreenTest {

    /** Runs the main looper until done holds; the screen's tasks run on background threads. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms give about five seconds before the final assert fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void pickedPhotoIsShownMirroredWithTextAndSaved() throws Exception {
        // The left half of the photo is a red quarter and a green quarter; the right half is blue.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.BLUE);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 50, 100, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(50, 0, 100, 100, paint);
        // The field is static, so it must be set before the activity is built, and it carries over
        // between tests; withoutPhotoTheScreenCloses sets it to null.
        PhotoMirrorEffectScreen.sourceBitmap = photo;

        PhotoMirrorEffectScreen activity = Robolectric.buildActivity(PhotoMirrorEffectScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MirrorView mirrorView = activity.findViewById(R.id.mirrorView);

        // Text art returns a rendered text PNG: it becomes a layer a third of the way down.
        File text = new File(activity.getFilesDir(), "text.png");
        // A plain yellow square serves as the rendered text, so any yellow pixel found later
        // belongs to the layer.
        Bitmap yellow = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        yellow.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(text)) {
            yellow.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.imagrView_Text).performClick();
        // The text button starts an activity for result with request code 0; the textimgurl extra
        // of the answer gives the PNG path.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("textimgurl", text.getPath()));

        File dir = new File(AppConstants.SAVE_PATH);
        // Files already present are noted, so that the save shows up as the single new file.
        List<File> before = dir.exists() ? Arrays.asList(dir.listFiles()) : new ArrayList<File>();
        activity.findViewById(R.id.imageview_photomirrorsave).performClick();
        String savedText = activity.getString(R.string.collage_saved);
        // Saving reports by toast once it is done, so the looper is polled until that toast shows.
        await(() -> savedText.equals(ShadowToast.getTextOfLatestToast()));

        List<File> files = new ArrayList<File>(Arrays.asList(dir.listFiles()));
        files.removeAll(before);
        assertEquals(1, files.size());
        Bitmap saved = BitmapFactory.decodeFile(files.get(0).getPath());
        int w = saved.getWidth();
        int h = saved.getHeight();
        // The 200x100 photo's 2:1 shape is kept, within 0.05.
        assertEquals(2f, (float) w / h, 0.05f);
        // Left mirror: red, green, then the same two reflected.
        int y = h - 3;
        // The photo's left half, red over 0..50 and green over 50..100, fills the left half of the
        // output and is reflected into the right, so the quarter centres read red, green, green,
        // red.
        assertEquals(Color.RED, saved.getPixel(w / 8, y));
        assertEquals(Color.GREEN, saved.getPixel(w * 3 / 8, y));
        assertEquals(Color.GREEN, saved.getPixel(w * 5 / 8, y));
        assertEquals(Color.RED, saved.getPixel(w * 7 / 8, y));
        // The text layer: top-left at (viewWidth / 2 - 10, viewHeight / 3 - 20 / 3), in view coordinates.
        int left = (mirrorView.getWidth() - w) / 2;
        int top = (mirrorView.getHeight() - h) / 2;
        int textX = mirrorView.getWidth() / 2 - left;
        // 20 / 3 is 6 in integer arithmetic, so the layer's top is viewHeight / 3 - 6; adding 10
        // on each axis samples its middle pixel, since its left is viewWidth / 2 - 10.
        int textY = mirrorView.getHeight() / 3 - 6 + 10 - top;
        assertEquals(Color.YELLOW, saved.getPixel(textX, textY));

        // Tapping the text layer offers its options; the first one deletes it.
        float x = mirrorView.getWidth() / 2f;
        float y3 = mirrorView.getHeight() / 3f;
        // (viewWidth / 2, viewHeight / 3) lies inside the layer, which reaches 10 to either side
        // and runs from 6 above that point to 14 below it.
        mirrorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y3, 0));
        mirrorView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y3, 0));
        // Item 0 removes the layer, so the same point no longer shows yellow in the view's final
        // bitmap.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertNotEquals(Color.YELLOW, mirrorView.getFinalBitmap().getPixel(textX, textY));

        // The 3D menu lays the textured frame_1 over the picture's border and keeps the mirror inside.
        activity.findViewById(R.id.imagrView_3DMirror).performClick();
        // The frame mask arrives off the main thread; the extra idle lets what it posts run before
        // pixels are read.
        await(() -> mirrorView.getMaskBitmap() != null);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap framed = mirrorView.getFinalBitmap();
        // (1,1) was red in the mirrored picture, so a different colour there shows that the frame
        // covers the border, while (7w/8, h/2) keeps the mirror's red.
        assertNotEquals(Color.RED, framed.getPixel(1, 1));
        assertEquals(Color.RED, framed.getPixel(w * 7 / 8, h / 2));
    }

    @Test
    public void withoutPhotoTheScreenCloses() {
        PhotoMirrorEffectScreen.sourceBitmap = null;
        PhotoMirrorEffectScreen activity = Robolectric.buildActivity(PhotoMirrorEffectScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.unable_to_load_bitmap), ShadowToast.getTextOfLatestToast());
    }

    /**
     * An 8 x 8 photo of 4 x 4 coloured cells, mirrored in an 80 x 80 view: each type maps the
     * view's cell columns and rows to the photo's.
     */
    @Test
    public void eachMirrorTypeReflectsTheRightPart() {
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Each photo cell is 2x2 pixels: x / 2 and y / 2 give its column and row, 0..3.
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                photo.setPixel(x, y, cell(x / 2, y / 2));
            }
        }
        int[] same = {0, 1, 2, 3};
        Object[][] cases = {
                {TwoMirrorType.LEFT_MIRROR, new int[]{0, 1, 1, 0}, same},
                {TwoMirrorType.RIGHT_MIRROR, new int[]{3, 2, 2, 3}, same},
                {TwoMirrorType.TOP_MIRROR, same, new int[]{0, 1, 1, 0}},
                {TwoMirrorType.BOTTOM_MIRROR, same, new int[]{3, 2, 2, 3}},
                {FourMirrorType.FOUR_MIRROR_DEFAULT, new int[]{0, 1, 1, 0}, new int[]{0, 1, 1, 0}},
                {FourMirrorType.FOUR_MIRROR_INVERTED, new int[]{1, 0, 0, 1}, new int[]{1, 0, 0, 1}},
        };
        for (Object[] c : cases) {
            // Each case gets a fresh view; layout gives it 80x80 without a window, so each of the
            // 4x4 cells is 20 px and is sampled at its centre, column * 20 + 10.
            MirrorView view = new MirrorView(RuntimeEnvironment.getApplication(), null);
            view.layout(0, 0, 80, 80);
            view.setSourceBitmap(photo);
            if (c[0] instanceof TwoMirrorType) {
                view.setTwoMirrorType((TwoMirrorType) c[0]);
            } else {
                view.setFourMirrorType((FourMirrorType) c[0]);
            }
            Bitmap result = view.getFinalBitmap();
            assertNotNull(result);
            int[] columns = (int[]) c[1];
            int[] rows = (int[]) c[2];
            for (int column = 0; column < 4; column++) {
                for (int row = 0; row < 4; row++) {
                    // For example, FOUR_MIRROR_DEFAULT at view cell (2,3), sampled at (50,70),
                    // expects photo cell (1,0), rgb(90, 40, 128).
                    assertEquals(c[0] + " cell " + column + "," + row, cell(columns[column], rows[row]),
                            result.getPixel(column * 20 + 10, row * 20 + 10));
                }
            }
        }
    }

    private static int cell(int column, int row) {
        // Red runs 40, 90, 140, 190 by column and green does the same by row, so every cell has
        // its own colour; blue stays 128.
        return Color.rgb(40 + 50 * column, 40 + 50 * row, 128);
    }
}
