/*
 * Drives the collage builder and the template filler through Robolectric, with a freshly
 * initialised image loader and AsyncTask work run inline. A helper opens EditScreen on a generated
 * red photo and taps once to cut a circular transparent area. It then taps the area's centre and
 * answers the gallery request to fill it, always trying a failed load first. The first test draws
 * and saves that frame as a template, checks the stored area row, reopens the file in the
 * landscape template screen, fills its area and checks that the saved collage has no transparent
 * pixel. The second test checks that areas too near the edge or another area are refused. Every
 * tap and pick ends by draining the main looper, so posted results land before the asserts.
 */
package com.km.photo.mixer.photocollagebuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.photo.mixer.AppConstants;
import com.km.photo.mixer.photocollagebuilder.db.AreaDatabase;
import com.km.photo.mixer.photocollagebuilder.view.DrawView;
import com.km.photo.mixer.photocollagebuilder.view.DrawViewTemplate;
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
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The photo frame builder (EditScreen) and the template filler (EditScreenTemplate). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditScreenTest {

    private Application app;

    @Before
    public void setUp() {
        // Each test gets a fresh application object, so the loader below must be configured
        // against this one.
        app = RuntimeEnvironment.getApplication();
        // Universal Image Loader ignores init on an instance that is already initialised, so the
        // previous test's loader is destroyed first and the new configuration takes effect.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        // Background work runs at once; its results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void cutFillAndSaveAsTemplateThenFillTheTemplate() throws Exception {
        // A 400x300 photo fits the 320x372 space between the bars at scale 0.8, giving 320x240, so
        // the area cut at (160,160) with radius 64 spans 96..224 both ways.
        EditScreen es = openWithFilledArea(400, 300);
        DrawView view = es.findViewById(R.id.drawView);
        // Drawn as a template (without the photo under it), the area is a transparent hole.
        Bitmap template = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.drawTemplate(new Canvas(template));
        // With the photo at 320x240, imageRect's centre is (160,120) relative to it: 40 above the
        // area's centre and inside radius 64, so alpha 0.
        assertEquals(0, Color.alpha(template.getPixel((int) view.imageRect.centerX(), (int) view.imageRect.centerY())));
        // x 5 lies far left of the circle, and (98,98) lies inside the square 96..224 but about
        // 87.7 from the centre (62 on each axis), beyond radius 64, so both points keep alpha 255.
        assertEquals(255, Color.alpha(template.getPixel((int) view.imageRect.left + 5, (int) view.imageRect.centerY())));
        // The hole is a circle: the corners of the area's square keep the background.
        assertEquals(255, Color.alpha(template.getPixel((int) view.imageRect.left + 98, (int) view.imageRect.top + 98)));

        // The save button opens a dialog whose template choice does the saving; idle then delivers
        // what was posted back to the main looper, including the toast.
        es.findViewById(R.id.tv_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewsave_template).performClick();
        idle();
        assertEquals(app.getString(R.string.saved_sucessfully), ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "PhotoMixer/Templates").listFiles();
        // Exactly one file is expected, so the Templates folder must hold nothing from an earlier
        // save.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("frame_"));
        // Trimmed of transparent edges only: the template keeps the photo's last column and row.
        Bitmap savedTemplate = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(view.getWidth() + "x" + view.getHeight(), savedTemplate.getWidth() + "x" + savedTemplate.getHeight());
        // The lookup key is the file name without its six-character "frame_" prefix.
        Cursor row = new AreaDatabase(app).getAreas(saved[0].getName().substring(6));
        assertTrue(row.moveToFirst());
        // The first column holds the area's left, top, right and bottom from openWithFilledArea,
        // 160 minus and plus 64, then a "#" field.
        assertEquals("96.0,96.0,224.0,224.0,#", row.getString(0));
        row.close();

        // The landscape template screen finds the area by the file name, fits the wide template
        // (saved whole, 320x240) to its board, 296x222, scales the area with it, fills it.
        RuntimeEnvironment.setQualifiers("+land");
        Intent open = new Intent(app, EditLandscapeScreen.class).putExtra("galleryPath", saved[0].getPath())
                .putExtra("isLocalPhotos", false).putExtra("isFromTemplate", true);
        EditScreenTemplate est = Robolectric.buildActivity(EditLandscapeScreen.class, open).setup().get();
        idle();
        // The one area saved with this file name is read back.
        assertEquals(1, est.areaRects.size());
        DrawViewTemplate board = est.findViewById(R.id.drawView);
        // A photo that cannot be loaded leaves the area to be filled again.
        for (String photo : new String[]{"missing", "b.png"}) {
            // Scale 296/320 = 0.925 turns the square 96..224 into 88.8..207.2, whose centre is
            // 148; areaRects are relative to the board's image, so imageRect's left and top are
            // added.
            tap(board, board.imageRect.left + est.areaRects.get(0).centerX(), board.imageRect.top + est.areaRects.get(0).centerY());
            pickPhoto(est, photo);
        }
        // The failed pick added neither a sticker path nor an image, so only b.png counts.
        assertEquals(1, est.stickerPaths.size());
        assertEquals(1, board.getImages().size());
        est.findViewById(R.id.tv_save).performClick();
        idle();
        assertEquals(app.getString(R.string.collage_saved), ShadowToast.getTextOfLatestToast());
        // The photo fills the whole hole: the saved collage has no transparent pixel.
        File[] collages = new File(AppConstants.SAVE_PATH).listFiles();
        Arrays.sort(collages);
        Bitmap collage = BitmapFactory.decodeFile(collages[collages.length - 1].getPath());
        assertEquals(board.getWidth(), collage.getWidth());
        // Every pixel is checked, so any part of the hole that b.png leaves uncovered fails with
        // alpha 0.
        for (int x = 0; x < collage.getWidth(); x++) {
            for (int y = 0; y < collage.getHeight(); y++) {
                assertTrue(Color.alpha(collage.getPixel(x, y)) > 0);
            }
        }
        // A second tap on the colour button closes the picker.
        est.findViewById(R.id.imageViewColorbtn).performClick();
        est.findViewById(R.id.imageViewColorbtn).performClick();
        assertEquals(0, ((ViewGroup) est.findViewById(R.id.colorRelative)).getChildCount());
    }

    @Test
    public void newAreasMustKeepOffTheEdgeAndOtherAreas() throws Exception {
        EditScreen es = openWithFilledArea(300, 400);
        DrawView view = es.findViewById(R.id.drawView);
        // The tall photo is fitted into the board's space between the bars (320x372): 279x372.
        // The board takes its size, so the whole photo shows and the edge checks are the photo's.
        assertEquals(new RectF(0, 0, 279, 372), view.imageRect);
        assertEquals(372, view.getHeight());
        // At x 20 a radius-64 area would reach x -44, past the photo's left edge.
        tap(view, view.imageRect.left + 20, view.imageRect.top + 160);
        assertEquals(app.getString(R.string.too_close_to_screen), ShadowToast.getTextOfLatestToast());
        // At x 240 the new square 176..304 overlaps the first area's 96..224 (the centres are 80
        // apart, less than 128), and the toast names the other area.
        tap(view, view.imageRect.left + 240, view.imageRect.top + 160);
        assertEquals(app.getString(R.string.too_close_to_other_transparent_area), ShadowToast.getTextOfLatestToast());
        // Neither refused tap added an area.
        assertEquals(1, es.transparentAreas.size());
        // A refused area leaves no radius behind; a second tap on the colour button closes the picker.
        assertEquals(1, es.areaRadii.size());
        es.findViewById(R.id.imageViewColorbtn).performClick();
        es.findViewById(R.id.imageViewColorbtn).performClick();
        assertEquals(0, ((ViewGroup) es.findViewById(R.id.colorRelative)).getChildCount());
    }

    /** Opens a photo of that size through the image loader, cuts one area at (160, 160) and fills it. */
    private EditScreen openWithFilledArea(int width, int height) throws Exception {
        Intent intent = new Intent(app, EditScreen.class)
                .putExtra("galleryPath", "file://" + png("photo.png", Color.RED, width, height).getPath())
                .putExtra("isLocalPhotos", false);
        EditScreen es = Robolectric.buildActivity(EditScreen.class, intent).setup().get();
        DrawView view = es.findViewById(R.id.drawView);
        // The photo loads asynchronously, so the looper is drained until imageRect has a width.
        waitUntil(() -> view.imageRect.width() > 0);
        // New areas have radius 320 / 5 = 64, a fifth of the empty board's shorter side.
        tap(view, view.imageRect.left + 160, view.imageRect.top + 160);
        // 160 minus and plus 64 gives 96 and 224.
        assertEquals(1, es.transparentAreas.size());
        assertEquals(new RectF(96, 96, 224, 224), es.transparentAreas.get(0));
        // The add icon sits at the area's centre; it stays there while the picked photo cannot be loaded.
        for (String photo : new String[]{"missing", "a.png"}) {
            // Each tap on the centre must start a new gallery request, which pickPhoto asserts, so
            // the second round proves that the failed pick left the area open.
            tap(view, view.imageRect.left + 160, view.imageRect.top + 160);
            pickPhoto(es, photo);
        }
        assertEquals(1, es.stickerPaths.size());
        assertEquals(1, view.getImages().size());
        return es;
    }

    private void pickPhoto(Activity activity, String name) throws Exception {
        // Consumes the latest request for a result; request code 11 and the gallery class pin down
        // which screen the tap opened.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(11, request.requestCode);
        assertEquals(GalleryTabActivity.class.getName(), request.intent.getComponent().getClassName());
        // A name that is no PNG's is a file where no picture can be read.
        String path = (name.endsWith(".png") ? png(name, Color.BLUE, 300, 300) : new File(app.getFilesDir(), name)).getPath();
        // The gallery's answer carries the chosen file as the "path" extra; idle then runs what
        // the result posts.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("path", path));
        idle();
    }

    private File png(String name, int color, int width, int height) throws Exception {
        // Writes a single-colour PNG into the files folder, replacing an earlier file of the same
        // name; PNG is lossless, so the quality argument 100 is ignored.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void tap(View view, float x, float y) {
        // DOWN at 0 ms and UP at 50 ms at the same point form a short click without movement; idle
        // then runs whatever the view posted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void idle() {
        // Runs every task that is due on the main looper, where results of background work arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds; the final assert fails if the condition
        // never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
