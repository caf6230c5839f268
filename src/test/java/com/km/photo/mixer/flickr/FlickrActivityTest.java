/*
 * Runs a search in FlickrActivity against a local FlickrServer that serves the photos in a cache
 * folder. The server's base URL is stored in default shared preferences under
 * FlickrActivity.PREF_BASE_URL. AsyncTask work goes to a PausedExecutorService so the test decides
 * when the search runs. A blank word must be refused with a toast before anything is queued, and a
 * real word must list the matching photos once the queue and main looper are drained. Picking a
 * photo opens EditScreen with its URL. The server and the executor are always shut down in
 * finally.
 */
package com.km.photo.mixer.flickr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.flickr.standin.FlickrServer;
import com.km.photo.mixer.FrameSelectionScreenTest;
import com.km.photo.mixer.photocollagebuilder.EditScreen;
import com.kptrxfm.photo.maker.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlickrActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Writes a tiny 8 by 6 PNG; its file name is the text the search matches against.
     */
    private static void photo(File folder, String name) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(folder, name));
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void searchListsMatchingPhotosAndPickOpensTheBuilder() throws Exception {
        File folder = new File(ctx.getCacheDir(), "flickr");
        folder.mkdirs();
        photo(folder, "red cat.png");
        photo(folder, "Cat nap.png");
        photo(folder, "dog.png");
        FlickrServer server = new FlickrServer(folder, 0);
        server.start();
        PausedExecutorService background = new PausedExecutorService();
        // From here on, AsyncTask background work is queued in the paused executor instead of
        // running at once.
        ShadowPausedAsyncTask.overrideExecutor(background);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(ctx));
        }
        try {
            PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                    .putString(FlickrActivity.PREF_BASE_URL, server.getBaseUrl()).commit();
            FlickrActivity screen = Robolectric.setupActivity(FlickrActivity.class);
            EditText word = (EditText) screen.findViewById(R.id.editTextSearch);
            GridView grid = (GridView) screen.findViewById(R.id.gridViewPhotos);

            // A word of only spaces counts as empty: a toast is shown and no task is queued.
            word.setText("  ");
            screen.onClickSearch(null);
            assertEquals(ctx.getString(R.string.flickr_empty_word), ShadowToast.getTextOfLatestToast());
            assertFalse(background.hasQueuedTasks());

            // The upper-case word matches "red cat" and "Cat nap" but not "dog", so matching
            // ignores case.
            word.setText("CAT");
            screen.onClickSearch(null);
            // runAll executes the queued search, and idling the main looper delivers its result to
            // the grid.
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, grid.getAdapter().getCount());
            // Items are URLs under the base URL's photos/ path with spaces percent-encoded. "Cat
            // nap" must come first.
            assertEquals(server.getBaseUrl() + "photos/Cat%20nap.png", grid.getAdapter().getItem(0));
            String picked = server.getBaseUrl() + "photos/red%20cat.png";
            assertEquals(picked, grid.getAdapter().getItem(1));
            // Waits until ImageLoader has put the second cell's thumbnail into its ImageView.
            FrameSelectionScreenTest.awaitImage((ImageView) grid.getChildAt(1));
            assertNotNull(((ImageView) grid.getChildAt(1)).getDrawable());

            grid.performItemClick(grid.getChildAt(1), 1, 1);
            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertEquals(EditScreen.class.getName(), opened.getComponent().getClassName());
            assertEquals(picked, opened.getStringExtra("galleryPath"));
            // The boolean extra is expected to be false here because the photo is a remote URL
            // rather than a local file.
            assertFalse(opened.getBooleanExtra("isLocalPhotos", true));
        } finally {
            server.stop();
            background.shutdown();
        }
    }
}
