/*
 * Robolectric tests of the launcher screen and the screens its buttons start. They cover the
 * application class's start-up check, the target of every button, the gallery round trip behind
 * the mirror and builder buttons, the template scan behind the frames button, and the privacy
 * policy screen. pickInGallery runs the real gallery activity on the intent that home started,
 * clicks the row holding the photo path and feeds the gallery's result back to home.
 */
package com.km.photo.mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.photo.mixer.autocollageservice.GridViewImageThumbnails;
import com.km.photo.mixer.freecollage.StickerActivityFreeCollage;
import com.km.photo.mixer.freecollage.bean.FrameData;
import com.km.photo.mixer.photocollagebuilder.EditScreen;
import com.km.photo.mixer.photomirror.PhotoMirrorEffectScreen;
import com.kptrxfm.photo.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeScreenTest {

    /** The start a device makes: the launcher intent, then the manifest's application, whose licence check refuses. */
    @Test
    public void startStopsAtTheSignatureCheck() {
        Application context = org.robolectric.RuntimeEnvironment.getApplication();
        // Resolves the launcher entry for this package the way a device would, and expects home to
        // be the first match.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(HomeScreen.class.getName(), launchers.get(0).activityInfo.name);
        try {
            // The application class is constructed directly so that the SecurityException from
            // onCreate reaches the test; its message is printed to the log.
            new ApplicationController().onCreate();
            fail("the signature check let the app start");
        } catch (SecurityException refused) {
            System.out.println("App start: ApplicationController stopped: " + refused.getMessage());
        }
    }

    @Test
    public void eachButtonOpensItsScreen() {
        Activity home = Robolectric.setupActivity(HomeScreen.class);
        // Each pair is a button id and the activity class its click must start; the mirror and
        // builder buttons both start the gallery first.
        Object[][] cases = {{R.id.buttonFreeCollage, StickerActivityFreeCollage.class},
                {R.id.buttonFrameCollage, StickerActivity.class}, {R.id.buttonPhotoMirror, GalleryTabActivity.class},
                {R.id.buttonFrameBuilder, GalleryTabActivity.class}, {R.id.buttonMyCreations, GridViewImageThumbnails.class},
                {R.id.buttonDraw, DrawScreen.class}, {R.id.buttonPrivacyPolicy, DexatiPrivacyPolicy.class}};
        for (Object[] c : cases) {
            home.findViewById((Integer) c[0]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) c[1]).getName(), started.getComponent().getClassName());
            // For the frame collage button, the frame extra must name a frame that AppConstants
            // has rects for.
            if (c[1] == StickerActivity.class) {
                assertNotNull(AppConstants.getFrameRects(started.getIntExtra("frame", 0)));
            }
        }
    }

    @Test
    public void pickedPhotoOpensMirrorAndBuilder() throws Exception {
        // The photo is written to external storage so the gallery can list it; its 40x30 size lets
        // the mirror screen's bitmap be recognised by width.
        File photo = new File(Environment.getExternalStorageDirectory(), "pick.png");
        writePng(photo, 40, 30);
        Activity home = Robolectric.setupActivity(HomeScreen.class);
        home.findViewById(R.id.buttonPhotoMirror).performClick();
        pickInGallery(home, photo);
        assertEquals(PhotoMirrorEffectScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The mirror button passes the picked photo through the static
        // PhotoMirrorEffectScreen.sourceBitmap, here at its full width of 40.
        assertEquals(40, PhotoMirrorEffectScreen.sourceBitmap.getWidth());

        home.findViewById(R.id.buttonFrameBuilder).performClick();
        pickInGallery(home, photo);
        Intent builder = shadowOf(home).getNextStartedActivity();
        assertEquals(EditScreen.class.getName(), builder.getComponent().getClassName());
        // The builder receives the photo instead as a file URI string in galleryPath, with
        // isLocalPhotos false.
        assertEquals("file://" + photo.getPath(), builder.getStringExtra("galleryPath"));
        assertEquals(false, builder.getBooleanExtra("isLocalPhotos", true));
    }

    @Test
    public void framesButtonNeedsTwoTemplatesAndSortsThem() throws Exception {
        Activity home = Robolectric.setupActivity(HomeScreen.class);
        home.findViewById(R.id.buttonFrames).performClick();
        // With no templates on storage yet, the click starts nothing.
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        String prefix = Environment.getExternalStorageDirectory() + home.getString(R.string.image_path_template);
        // b.png is wide and A.png tall, written in that order. The expected list is A then b, so
        // the sort ignores case, and frameList follows the same order with widths 20 then 50.
        writePng(new File(prefix + "b.png"), 50, 20);
        writePng(new File(prefix + "A.png"), 20, 50);
        home.findViewById(R.id.buttonFrames).performClick();
        Intent frames = shadowOf(home).getNextStartedActivity();
        assertEquals(FrameSelectionScreen.class.getName(), frames.getComponent().getClassName());
        assertEquals(Arrays.asList(prefix + "A.png", prefix + "b.png"), frames.getStringArrayListExtra("filePathList"));
        assertEquals(20, FrameData.frameList.get(0).getWidth());
        assertEquals(50, FrameData.frameList.get(1).getWidth());
    }

    @Test
    public void privacyPolicyShowsTheTextAndUpCloses() {
        ActivityController<DexatiPrivacyPolicy> controller = Robolectric.buildActivity(DexatiPrivacyPolicy.class).setup();
        DexatiPrivacyPolicy policy = controller.get();
        String text = ((TextView) policy.findViewById(R.id.txt_privacy)).getText().toString();
        // The loaded text is the failure message, so a mismatch shows what was actually loaded.
        assertTrue(text, text.startsWith("Privacy policy"));
        // A fake menu item with the home id stands in for the action bar's up button.
        MenuItem up = new RoboMenuItem(android.R.id.home);
        policy.onOptionsItemSelected(up);
        assertTrue(policy.isFinishing());
    }

    /** Runs the gallery the launcher started, taps the photo in its list and hands the result back. */
    private static void pickInGallery(Activity home, File photo) {
        Intent request = shadowOf(home).getNextStartedActivity();
        GalleryTabActivity gallery = Robolectric.buildActivity(GalleryTabActivity.class, request).setup().get();
        // The gallery layout is walked by position: the first child of the content view, whose
        // second child is the photo list.
        ViewGroup screen = (ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) screen.getChildAt(1);
        for (int i = 0; i < list.getCount(); i++) {
            // List items are compared with the path string, and every matching row is clicked.
            if (photo.getPath().equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        // Delivers the gallery's result code and intent to home as the answer to the request it
        // started.
        shadowOf(home).receiveResult(request, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    /**
     * Package-private so that other tests in this package can write images too; parent folders are
     * created first.
     */
    static void writePng(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
