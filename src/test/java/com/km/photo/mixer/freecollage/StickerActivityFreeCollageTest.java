/*
 * Drives StickerActivityFreeCollage, the free-collage board, together with the real gallery and
 * effects screens. setUp captures AsyncTask work into a list, and runTasks alternates running one
 * task with idling the main looper until none remain, so loading, saving and filtering finish
 * deterministically. pick adds photos through the real GalleryMultiSelectionActivity, and png
 * writes solid-colour images into Pictures. The tests cover placing and saving photos, filtering
 * one in place, reopening a saved collage in its layout, the layout generator's geometry, the
 * 15-photo limit, and leaving the screen.
 */
package com.km.photo.mixer.freecollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.photo.mixer.AppConstants;
import com.km.photo.mixer.EffectsActivity;
import com.km.photo.mixer.PhotoSticker;
import com.km.photo.mixer.autocollageservice.CollageLayoutGenerator;
import com.km.photo.mixer.freecollage.stickers.BitmapSticker;
import com.km.photo.mixer.photomirror.ImageLayer;
import com.kptrxfm.photo.maker.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerActivityFreeCollageTest {

    /** Background work of the screen's AsyncTasks, run by runTasks. */
    private final List<Runnable> tasks = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // ImageLoader is process-wide and is initialised only once across tests.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        // tasks::add serves as the executor, so each AsyncTask's work is stored rather than run
        // until runTasks is called.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    @Test
    public void galleryPhotosArePlacedOnTheBoardAndSaved() throws Exception {
        StickerActivityFreeCollage screen = open(new Intent(app, StickerActivityFreeCollage.class));
        StickerViewFreeCollage board = screen.findViewById(R.id.sticker);
        // Saving an empty board only shows a toast and writes no file.
        screen.findViewById(R.id.imageViewSave).performClick();
        assertEquals(screen.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());

        String red = png("1red.png", 200, 150, Color.RED);
        // One photo smaller than the board and one larger, so that placement has to scale in both
        // directions.
        String blue = png("2blue.png", 1200, 800, Color.BLUE);
        pick(screen, Arrays.asList(red, blue));
        assertEquals(2, photoCount(board));
        // Photos are added in the order picked; the later one, index 1, is drawn on top.
        assertEquals(blue, ((PhotoSticker) board.getImages().get(1)).getPath());
        for (Object item : board.getImages()) {
            RectF r = ((ImageLayer) item).getBounds();
            // Each photo must lie on the board, with one pixel of slack, and be wider than 50, so
            // the large photo was shrunk to fit and neither was lost.
            assertTrue(r.toString(), r.width() > 50 && r.left >= -1 && r.top >= -1
                    && r.right <= board.getWidth() + 1 && r.bottom <= board.getHeight() + 1);
        }

        File dir = new File(AppConstants.SAVE_PATH);
        // Count of files before saving; the save must add exactly one.
        int before = dir.exists() ? dir.listFiles().length : 0;
        screen.findViewById(R.id.imageViewSave).performClick();
        // The save runs as an AsyncTask. runTasks finishes it and lets its toast show.
        runTasks();
        assertEquals(screen.getString(R.string.collage_saved), ShadowToast.getTextOfLatestToast());
        File[] files = dir.listFiles();
        assertEquals(before + 1, files.length);
        // After sorting by path, the last file is taken as the new collage, so saved names must
        // sort after earlier ones.
        Arrays.sort(files);
        Bitmap saved = BitmapFactory.decodeFile(files[files.length - 1].getPath());
        // The saved image has exactly the board's size.
        assertEquals(board.getWidth(), saved.getWidth());
        assertEquals(board.getHeight(), saved.getHeight());
        // The blue photo is on top, so the middle of its bounds shows blue in the saved collage.
        RectF top = ((ImageLayer) board.getImages().get(1)).getBounds();
        assertEquals(Color.BLUE, saved.getPixel((int) top.centerX(), (int) top.centerY()));

        // Tap, Filter, Black & White, Done: the filtered photo keeps its size and place.
        tap(board, top.centerX(), top.centerY());
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewFilterPhoto).performClick();
        // Filter starts EffectsActivity for a result; that intent's "savepath" extra is where the
        // filtered image is written.
        ShadowActivity.IntentForResult sent = shadowOf(screen).getNextStartedActivityForResult();
        EffectsActivity effects = Robolectric.buildActivity(EffectsActivity.class, sent.intent).setup().get();
        // Effect buttons have ids of 1000 plus their position in EFFECT_ICONS. The loop clicks the
        // button whose icon is the black-and-white selector.
        for (int i = 0; i < AppConstants.EFFECT_ICONS.length; i++) {
            if (AppConstants.EFFECT_ICONS[i] == R.drawable.selector_effect_blackwhite) {
                effects.findViewById(1000 + i).performClick();
            }
        }
        runTasks();
        effects.findViewById(R.id.imageButtonActivityEffectsDone).performClick();
        // The effects screen's result code and intent are passed to the board's activity by hand,
        // and runTasks then lets the board load the filtered image.
        shadowOf(screen).receiveResult(sent.intent, shadowOf(effects).getResultCode(), shadowOf(effects).getResultIntent());
        runTasks();
        PhotoSticker filtered = (PhotoSticker) board.getImages().get(1);
        // The top sticker now points at the filtered file in savepath, and its bounds must match
        // the old ones to within one pixel.
        assertEquals(sent.intent.getStringExtra("savepath"), filtered.getPath());
        RectF after = filtered.getBounds();
        assertEquals(top.left, after.left, 1);
        assertEquals(top.top, after.top, 1);
        assertEquals(top.width(), after.width(), 1);
        assertEquals(top.height(), after.height(), 1);
        // The colour button hides the panel that freehand showed.
        screen.findViewById(R.id.imageViewDrawFreehand).performClick();
        screen.findViewById(R.id.imageViewColorbtn).performClick();
        // The colour panel must end up with no children after freehand filled it.
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.colorRelative)).getChildCount());
    }

    /**
     * Sends a DOWN and then an UP at the same point and time, recycling each event after
     * dispatching it to the board.
     */
    private static void tap(StickerViewFreeCollage board, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
            board.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void aSavedCollageReopensInTheLayoutOfItsIndex() throws Exception {
        String path = png("photo.png", 90, 60, Color.GREEN);
        // The same 90 by 60 green photo four times, with layout index 2 and the first texture, as
        // the edit screen passes them.
        Intent edit = new Intent(app, StickerActivityFreeCollage.class)
                .putStringArrayListExtra("arrayImage", new ArrayList<>(Collections.nCopies(4, path)))
                .putExtra("index", 2)
                .putExtra("texture", AppConstants.TEXTURES[0]);
        StickerActivityFreeCollage screen = open(edit);
        StickerViewFreeCollage board = screen.findViewById(R.id.sticker);

        Point size = new Point();
        // The layout is regenerated for the display size, which the reopened board uses for
        // placement.
        screen.getWindowManager().getDefaultDisplay().getSize(size);
        List<Point> expected = CollageLayoutGenerator.getPositions(size.x, size.y, 4, 2);
        assertEquals(4, board.getImages().size());
        for (int n = 0; n < 4; n++) {
            BitmapSticker sticker = (BitmapSticker) board.getImages().get(n);
            // Each sticker's centre must lie within one pixel of the generated point with the same
            // index.
            assertEquals(expected.get(n).x, sticker.getCenterX(), 1f);
            assertEquals(expected.get(n).y, sticker.getCenterY(), 1f);
        }
    }

    @Test
    public void everyLayoutGivesOneCentreOnTheBoardPerPhoto() {
        // For every layout and for 1 to 15 photos, there must be exactly one point per photo, each
        // within the 1080 by 1920 board.
        for (int index = 0; index < CollageLayoutGenerator.LAYOUT_COUNT; index++) {
            for (int count = 1; count <= 15; count++) {
                List<Point> points = CollageLayoutGenerator.getPositions(1080, 1920, count, index);
                assertEquals(count, points.size());
                for (Point p : points) {
                    assertTrue(p.toString(), p.x >= 0 && p.x <= 1080 && p.y >= 0 && p.y <= 1920);
                }
            }
        }
        // Layout 0 with two photos centres them one above the other: x = 1080 / 2 = 540, and y =
        // 1920 / 4 = 480 and 3 × 1920 / 4 = 1440.
        assertEquals(Arrays.asList(new Point(540, 480), new Point(540, 1440)),
                CollageLayoutGenerator.getPositions(1080, 1920, 2, 0));
    }

    @Test
    public void theGalleryOpensOnlyWhileTheBoardHoldsFewerThan15Photos() throws Exception {
        StickerActivityFreeCollage screen = open(new Intent(app, StickerActivityFreeCollage.class));
        StickerViewFreeCollage board = screen.findViewById(R.id.sticker);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            paths.add(png(String.format("small%02d.png", i), 60, 40, Color.YELLOW));
        }
        // The gallery allows at most 10 per pick, so 15 photos take two picks of 10 and 5.
        pick(screen, paths.subList(0, 10));
        pick(screen, paths.subList(10, 15));
        assertEquals(15, photoCount(board));

        // At 15 photos, the add button starts nothing and shows the limit toast.
        screen.findViewById(R.id.imageViewOpenImage).performClick();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(screen.getString(R.string.msg_onClick_add_photo_onFreeForm_img_limit),
                ShadowToast.getTextOfLatestToast());

        // Back first closes the open tool bar; the next back leaves, emptying the board and
        // deleting the temp folder.
        screen.onClickShowToolsDialog(null);
        File temp = new File(AppConstants.TEMP_PATH);
        temp.mkdirs();
        // A file inside the temp folder shows that leaving deletes the folder together with its
        // contents.
        assertTrue(new File(temp, "effect.jpeg").createNewFile());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertFalse(temp.exists());
        assertTrue(board.getImages().isEmpty());
    }

    /**
     * Builds the screen and runs its queued loading so the board is filled before the test looks
     * at it.
     */
    private StickerActivityFreeCollage open(Intent intent) {
        StickerActivityFreeCollage screen =
                Robolectric.buildActivity(StickerActivityFreeCollage.class, intent).setup().get();
        runTasks();
        return screen;
    }

    /** Adds photos the way a user does: the add-photos button, then the gallery's result. */
    private void pick(StickerActivityFreeCollage screen, List<String> paths) {
        // The add button must start the gallery with request code 100 and a selection limit of 10.
        screen.findViewById(R.id.imageViewOpenImage).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(GalleryMultiSelectionActivity.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals(100, sent.requestCode);
        assertEquals(10, sent.intent.getIntExtra(GalleryConstants.MAX_SELECTION, 0));
        // The multi-selection gallery runs for real: the photos are ticked in its list, then done.
        GalleryMultiSelectionActivity gallery = Robolectric.buildActivity(GalleryMultiSelectionActivity.class,
                sent.intent).setup().get();
        // The gallery's views are found by position: the root's child 1 is the list and child 2 is
        // the done button. Rearranging the gallery layout breaks this lookup.
        ViewGroup root = (ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(1);
        for (int i = 0; i < list.getCount(); i++) {
            // List items are file paths; only the ones asked for are ticked.
            if (paths.contains(list.getItemAtPosition(i))) {
                list.setItemChecked(i, true);
            }
        }
        root.getChildAt(2).performClick();
        // Done must return exactly the given paths, in the given order, under "arrayImage".
        assertEquals(paths, shadowOf(gallery).getResultIntent().getStringArrayListExtra("arrayImage"));
        shadowOf(screen).receiveResult(sent.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        runTasks();
    }

    private void runTasks() {
        shadowOf(Looper.getMainLooper()).idle();
        // Tasks are run oldest first. A task may queue further tasks while it runs or while the
        // looper idles, so the loop continues until the list stays empty.
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int photoCount(StickerViewFreeCollage board) {
        int count = 0;
        for (Object item : board.getImages()) {
            // Only PhotoSticker items are counted, since the board can hold other kinds of items
            // too.
            if (item instanceof PhotoSticker) {
                count++;
            }
        }
        return count;
    }

    private String png(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Images go into Pictures under external storage and are named by the caller, so the same
        // name overwrites the earlier file.
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
