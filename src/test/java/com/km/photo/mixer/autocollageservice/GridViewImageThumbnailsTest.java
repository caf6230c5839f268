/*
 * Tests GridViewImageThumbnails, the grid of saved creations. Two PNGs are written into the
 * thumbnail folder and the activity is set up. Deleting one file and then pausing and resuming
 * shows that the grid re-reads the folder. A tap then opens CollageEditingActivity with the
 * remaining file's path. The collage helper is shared with the other tests in this package.
 */
package com.km.photo.mixer.autocollageservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.GridView;

import com.kptrxfm.photo.maker.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GridViewImageThumbnailsTest {

    /**
     * Creates the folder if needed and writes a blank 8 by 8 PNG, overwriting any file of that
     * name. It is package-private so the sibling tests can make small valid images with it.
     */
    static File collage(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void gridListsTheFolderOnEveryResumeAndATapOpensTheViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // ImageLoader is process-wide, so it is initialised only if no earlier test has done so.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        File dir = new File(Environment.getExternalStorageDirectory() + app.getString(R.string.image_path_thumbnail));
        File kept = collage(dir, "a.png");
        File gone = collage(dir, "b.png");

        ActivityController<GridViewImageThumbnails> c = Robolectric.buildActivity(GridViewImageThumbnails.class).setup();
        GridView grid = c.get().findViewById(R.id.gridViewThumnails);
        assertEquals(2, grid.getAdapter().getCount());

        assertTrue(gone.delete());
        // Resuming must list the folder again: the count drops from 2 to 1 without rebuilding the
        // activity.
        c.pause().resume();
        assertEquals(1, grid.getAdapter().getCount());

        // Only the kept file remains, so position 0 must be it.
        grid.performItemClick(null, 0, 0);
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(CollageEditingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(kept.getAbsolutePath(), next.getStringExtra("collage_path"));
    }
}
