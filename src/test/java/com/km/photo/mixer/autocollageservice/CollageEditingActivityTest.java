/*
 * Tests CollageEditingActivity, which is opened for one collage file through the "collage_path"
 * extra. Each test writes a small PNG into the thumbnail folder, opens the screen on it, and
 * presses delete, move to gallery, or edit. Delete and move show a confirmation dialog, which
 * confirm accepts before draining the main looper. Edit reads the image list, index and texture
 * stored under the file's absolute path in CollageStorage and hands them to the free-collage
 * editor.
 */
package com.km.photo.mixer.autocollageservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.km.photo.mixer.freecollage.StickerActivityFreeCollage;
import com.kptrxfm.photo.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollageEditingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same folder that GridViewImageThumbnails lists: the external storage root followed by
     * the image_path_thumbnail string.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory() + app.getString(R.string.image_path_thumbnail));

    private CollageEditingActivity open(File f) {
        Intent i = new Intent(app, CollageEditingActivity.class).putExtra("collage_path", f.getAbsolutePath());
        return Robolectric.buildActivity(CollageEditingActivity.class, i).setup().get();
    }

    /**
     * Clicks the action view, presses the positive button of the dialog that the click showed,
     * then idles the main looper. Without the idle, work posted by the dialog would not have run
     * when the asserts check the file.
     */
    private void confirm(CollageEditingActivity a, int action) {
        a.findViewById(action).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteRemovesTheFileAfterConfirming() throws Exception {
        File f = GridViewImageThumbnailsTest.collage(dir, "d.png");
        CollageEditingActivity a = open(f);
        confirm(a, R.id.imageViewDeleteCollage);
        assertFalse(f.exists());
        // The toast text is compared as a literal, so changing the message breaks this test.
        assertEquals("Creation deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void moveToGalleryMovesTheFileAndTellsTheScanner() throws Exception {
        File f = GridViewImageThumbnailsTest.collage(dir, "m.png");
        CollageEditingActivity a = open(f);
        confirm(a, R.id.imageViewSaveCollage);
        // The file keeps its name and lands in the image_path folder under the same storage root.
        File moved = new File(Environment.getExternalStorageDirectory() + app.getString(R.string.image_path), "m.png");
        assertFalse(f.exists());
        assertTrue(moved.exists());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent must be the media scanner request for the moved file's URI, not
        // the old one.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(moved), scan.getData());
    }

    @Test
    public void editOpensTheFreeCollageOnlyWithMoreThanThreeImages() throws Exception {
        File f = GridViewImageThumbnailsTest.collage(dir, "e.png");
        String key = f.getAbsolutePath();
        // With only three stored images, the edit click starts nothing.
        CollageStorage.saveImageList(app, key, Arrays.asList("/1.jpg", "/2.jpg", "/3.jpg"));
        CollageEditingActivity a = open(f);
        a.findViewById(R.id.imageViewEditCollage).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        // Four images, an index and a texture are saved after the screen is already open. The
        // second click still sees them, so edit reads storage when it is clicked, not when the
        // screen opens.
        CollageStorage.saveImageList(app, key, Arrays.asList("/1.jpg", "/2.jpg", "/3.jpg", "/4.jpg"));
        CollageStorage.saveIndex(app, key, 2);
        CollageStorage.saveTexture(app, key, 5);
        a.findViewById(R.id.imageViewEditCollage).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(StickerActivityFreeCollage.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getStringArrayListExtra("arrayImage").size());
        assertEquals(2, next.getIntExtra("index", -1));
        assertEquals(5, next.getIntExtra("texture", -1));
        // The screen finishes itself after starting the editor.
        assertTrue(a.isFinishing());
    }
}
