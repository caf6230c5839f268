/*
 * Robolectric test of the frame picker. It writes template PNGs of distinct widths into the
 * template folder, fills FrameData.frameList with matching sizes and starts the screen with their
 * paths. It then checks the wrapped previous and next thumbnails, the pager index after onPrevious
 * and onNext, and which editor a tap on the current page opens. Thumbnails load through the
 * universal image loader on its own threads, so awaitImage polls until the view has no pending
 * load.
 */
package com.km.photo.mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.km.photo.mixer.freecollage.bean.FrameData;
import com.km.photo.mixer.freecollage.bean.FrameItem;
import com.km.photo.mixer.photocollagebuilder.EditLandscapeScreen;
import com.km.photo.mixer.photocollagebuilder.EditScreenTemplate;
import com.kptrxfm.photo.maker.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameSelectionScreenTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Waits until the image loader has shown its last image in the view (it loads on its threads). */
    public static void awaitImage(ImageView view) throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps, about five seconds, and then returns without
        // failing; idling the main looper lets the loader's posted display step run.
        for (int i = 0; i < 250 && ImageLoader.getInstance().getLoadingUriForView(view) != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String template(String name, int w, int h) throws Exception {
        // Builds the path from external storage, the app's template folder string and the name,
        // the same prefix HomeScreenTest uses for the frames button.
        File file = new File(Environment.getExternalStorageDirectory() + ctx.getString(R.string.image_path_template) + name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Only the size matters here: a blank bitmap of w x h is enough to tell the files apart by
        // width.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    private static int shownWidth(FrameSelectionScreen screen, int id) throws InterruptedException {
        ImageView view = (ImageView) screen.findViewById(id);
        awaitImage(view);
        // Reads the width of the bitmap the loader put into the view, which identifies the
        // template shown.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    /** Lets the smooth scroll end; drawing frames (which call computeScroll) do not run here. */
    private static void settle(ViewPager pager) {
        // Advancing the looper clock two seconds lets the scroller finish, and a single
        // computeScroll then applies the final position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pager.computeScroll();
    }

    private static Intent tap(FrameSelectionScreen screen, ViewPager pager) {
        settle(pager);
        // A down and an up at the same point 10 ms apart form a tap, not a drag; the next started
        // activity is the editor it opened, or null.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 50, 0));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void pagingWrapsAndTapOpensTheEditorForTheFrameShape() throws Exception {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(ctx));
        }
        // Widths tell the files apart; the launcher lists them in any order and fills frameList
        // in the case-insensitive order: frame_a (tall), frame_B (wide), frame_c (tall).
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(template("frame_c.png", 44, 60));
        String wide = template("frame_B.png", 60, 40);
        String tall = template("frame_a.png", 30, 50);
        paths.add(wide);
        paths.add(tall);
        // frameList is static and shared, so it is cleared first; its entries must follow the
        // sorted path order: 30x50, 60x40, 44x60.
        FrameData.frameList.clear();
        FrameData.frameList.add(new FrameItem(30, 50));
        FrameData.frameList.add(new FrameItem(60, 40));
        FrameData.frameList.add(new FrameItem(44, 60));

        FrameSelectionScreen screen = Robolectric.buildActivity(FrameSelectionScreen.class,
                new Intent(ctx, FrameSelectionScreen.class).putStringArrayListExtra("filePathList", paths)).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // On page 0 (frame_a) the previous thumbnail wraps round to frame_c, width 44, and the
        // next one is frame_B, width 60.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(44, shownWidth(screen, R.id.imgView_prevImage));
        assertEquals(60, shownWidth(screen, R.id.imgView_nextImage));

        // Going back from page 0 wraps to page 2, frame_c, whose previous page is frame_B (60) and
        // whose next page wraps to frame_a (30).
        screen.onPrevious(null);
        assertEquals(2, pager.getCurrentItem());
        settle(pager);
        assertEquals(60, shownWidth(screen, R.id.imgView_prevImage));
        assertEquals(30, shownWidth(screen, R.id.imgView_nextImage));
        // Going forward from page 2 wraps back to 0, and one more step reaches page 1, the wide
        // frame_B.
        screen.onNext(null);
        assertEquals(0, pager.getCurrentItem());
        screen.onNext(null);
        assertEquals(1, pager.getCurrentItem());

        Intent opened = tap(screen, pager);
        // The 60x40 frame is wider than tall and opens the landscape editor with its template
        // path, isLocalPhotos false and isFromTemplate true.
        assertEquals(EditLandscapeScreen.class.getName(), opened.getComponent().getClassName());
        assertEquals(wide, opened.getStringExtra("galleryPath"));
        assertFalse(opened.getBooleanExtra("isLocalPhotos", true));
        assertTrue(opened.getBooleanExtra("isFromTemplate", false));

        // Back on page 0, the tall frame_a opens the template editor instead.
        screen.onPrevious(null);
        opened = tap(screen, pager);
        assertEquals(EditScreenTemplate.class.getName(), opened.getComponent().getClassName());
        assertEquals(tall, opened.getStringExtra("galleryPath"));

        // One template is its own previous and next thumbnail.
        ArrayList<String> one = new ArrayList<String>();
        one.add(tall);
        // With a single path, both neighbouring thumbnails wrap to that one template, width 30.
        screen = Robolectric.buildActivity(FrameSelectionScreen.class,
                new Intent(ctx, FrameSelectionScreen.class).putStringArrayListExtra("filePathList", one)).setup().get();
        assertEquals(30, shownWidth(screen, R.id.imgView_prevImage));
        assertEquals(30, shownWidth(screen, R.id.imgView_nextImage));
    }
}
