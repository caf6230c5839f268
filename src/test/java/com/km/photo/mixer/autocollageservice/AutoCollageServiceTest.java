/*
 * Runs the auto-collage feature end to end under Robolectric. Solid-colour photos are written to
 * the camera folder, HomeScreen is launched so that it starts AutoCollageService, and the service
 * then runs in the test's process. The tests check what the service leaves behind: one new file in
 * the creations folder, the image list, layout index and texture stored under that file's path,
 * the last notification time, and a single notification. They then follow that notification
 * through GridViewImageThumbnails and CollageEditingActivity into the free-collage editor. Both
 * tests share the creations folder, so startFromLauncher compares listings to find only what each
 * run added.
 */
package com.km.photo.mixer.autocollageservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Environment;
import android.widget.GridView;

import com.km.photo.mixer.AppConstants;
import com.km.photo.mixer.HomeScreen;
import com.km.photo.mixer.freecollage.StickerActivityFreeCollage;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoCollageServiceTest {
    /**
     * Five distinct solid colours. Photo i is filled with COLOURS[i], so a pixel of the saved
     * collage tells which photo lies under it.
     */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};
    private final Application app = RuntimeEnvironment.getApplication();
    private final File myCreations = new File(AppConstants.SAVE_PATH);
    /**
     * Shadow of the system notification manager, used to count posted notifications and to read
     * their content intents.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** AppConstants keeps the storage folder of the first test that loaded it; My creations asks anew. */
    @Before
    public void setUp() {
        // Two getParentFile steps climb from the creations folder to the storage root. SAVE_PATH
        // must therefore sit exactly two levels below that root, so that the camera photos and the
        // saved collages resolve under the same root.
        ShadowEnvironment.setExternalStorageDirectory(myCreations.getParentFile().getParentFile().toPath());
    }

    @Test
    public void aCollageOfTheCameraPhotosIsSavedNotifiedAndReopensForEditing() throws Exception {
        // Five photos are enough for the service to make a collage; the second test shows that
        // three are not.
        List<String> photos = photos(0, 5);
        List<File> made = startFromLauncher();
        assertEquals(1, made.size());
        // The collage's absolute path is the key under which CollageStorage keeps its image list,
        // index and texture.
        String key = made.get(0).getAbsolutePath();

        ArrayList<String> stored = CollageStorage.loadImageList(app, key);
        // The lists are compared as sets because the stored order need not match creation order.
        // The size check below rules out duplicates.
        assertEquals(new HashSet<>(photos), new HashSet<>(stored));
        assertEquals(5, stored.size());
        int index = CollageStorage.getIndex(app, key);
        int texture = CollageStorage.getTexture(app, key);
        assertTrue(index >= 0 && index < CollageLayoutGenerator.LAYOUT_COUNT);
        // The texture must be one of the resource ids in AppConstants.TEXTURES, matched by its
        // decimal text inside the array's string form.
        assertTrue(Arrays.toString(AppConstants.TEXTURES).contains(String.valueOf(texture)));
        // The notification time must have been recorded within the last minute.
        assertTrue(System.currentTimeMillis() - CollageStorage.getLastNotificationTime(app) < 60000);

        // Each photo's colour at its generated point, over the tiled texture.
        Bitmap saved = BitmapFactory.decodeFile(key);
        // Regenerates the layout points for the saved bitmap's size and the stored index, so that
        // point n is where stored photo n was centred.
        List<Point> points = CollageLayoutGenerator.getPositions(saved.getWidth(), saved.getHeight(), 5, index);
        for (int n = 0; n < 5; n++) {
            Point p = points.get(n);
            // The stored path at position n is looked up in photos to find its colour. For
            // example, a stored path ending in Camera/2.png must show COLOURS[2], blue.
            assertEquals(COLOURS[photos.indexOf(stored.get(n))], saved.getPixel(p.x, p.y));
        }
        // The corner pixel must equal the texture's own first pixel, so no photo covers (0,0) and
        // the texture starts at the origin.
        assertEquals(BitmapFactory.decodeResource(app.getResources(), texture).getPixel(0, 0), saved.getPixel(0, 0));

        // The notification opens My creations on the collage; its Edit starts the free collage.
        assertEquals(1, notifications.size());
        // getSavedIntent reads the intent wrapped by the notification's PendingIntent.
        Intent open = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(GridViewImageThumbnails.class.getName(), open.getComponent().getClassName());
        assertEquals(key, open.getStringExtra("collage_path"));
        // GridViewImageThumbnails needs ImageLoader to be initialised. The init is skipped when
        // another test in the same process has already done it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        GridViewImageThumbnails grid = Robolectric.buildActivity(GridViewImageThumbnails.class, open).setup().get();
        GridView thumbnails = grid.findViewById(R.id.gridViewThumnails);
        int position = 0;
        // There is no end check, so the collage must appear in the grid for this loop to find its
        // position.
        while (!key.equals(thumbnails.getItemAtPosition(position))) {
            position++;
        }
        // A null view is passed, and the position doubles as the item id.
        thumbnails.performItemClick(null, position, position);
        // The thumbnail tap is expected to start CollageEditingActivity; that intent is replayed
        // to build the editing screen.
        Intent view = shadowOf(grid).getNextStartedActivity();
        CollageEditingActivity editing = Robolectric.buildActivity(CollageEditingActivity.class, view).setup().get();
        editing.findViewById(R.id.imageViewEditCollage).performClick();
        Intent edit = shadowOf(editing).getNextStartedActivity();
        assertEquals(StickerActivityFreeCollage.class.getName(), edit.getComponent().getClassName());
        // Edit must pass on the stored photos, index and texture unchanged.
        assertEquals(stored, edit.getStringArrayListExtra("arrayImage"));
        assertEquals(index, edit.getIntExtra("index", -1));
        assertEquals(texture, edit.getIntExtra("texture", -1));
    }

    @Test
    public void nothingIsMadeFromThreePhotosNorOnASecondStartWithinTheWeek() throws Exception {
        // Only photos 0 to 2 exist, which is too few. Nothing is made, nothing is posted, and the
        // notification time stays unset at -1.
        photos(0, 3);
        assertTrue(startFromLauncher().isEmpty());
        assertEquals(0, notifications.size());
        assertEquals(-1, CollageStorage.getLastNotificationTime(app));

        // Adds photos 3 and 4, making five. The first start makes one collage, and the immediate
        // second start makes none because the last notification is less than a week old.
        photos(3, 5);
        assertEquals(1, startFromLauncher().size());
        assertTrue(startFromLauncher().isEmpty());
        assertEquals(1, notifications.size());
    }

    /** Starts the service the way the launcher does and runs its work; returns the collages it added. */
    private List<File> startFromLauncher() {
        // File names present before the run. Any name missing from this list afterwards is a
        // collage added by this start.
        List<String> before = myCreations.exists() ? Arrays.asList(myCreations.list()) : new ArrayList<String>();
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        // HomeScreen is expected to start AutoCollageService during setup. The recorded intent is
        // reused so the service sees the same extras.
        Intent started = shadowOf(home).getNextStartedService();
        assertEquals(AutoCollageService.class.getName(), started.getComponent().getClassName());
        // create builds the service, and handleIntent runs its work on the test thread before
        // returning.
        Robolectric.buildIntentService(AutoCollageService.class, started).create().handleIntent();
        List<File> added = new ArrayList<>();
        File[] files = myCreations.listFiles();
        // listFiles gives null when the folder does not exist, which is treated as no files.
        for (File file : files == null ? new File[0] : files) {
            if (!before.contains(file.getName())) {
                added.add(file);
            }
        }
        return added;
    }

    /** Wide photos of COLOURS[from..to) in the camera's sub-folder. */
    private List<String> photos(int from, int to) throws Exception {
        List<String> paths = new ArrayList<>();
        for (int i = from; i < to; i++) {
            // 240 by 80 makes each photo three times wider than it is tall.
            Bitmap bitmap = Bitmap.createBitmap(240, 80, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLOURS[i]);
            // Photos go into DCIM/Camera and are named by colour index, so a later call for the
            // same index overwrites the file instead of adding one.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + i + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }
}
