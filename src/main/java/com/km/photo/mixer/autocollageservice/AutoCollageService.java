/*
 * Runs on the IntentService worker thread and, when the weekly gate in CollageStorage is open,
 * turns the newest DCIM photos into one screen-sized collage. Photos are gathered recursively,
 * sorted newest first, capped, passed through FaceSorter, then drawn onto a tiled texture at the
 * centres CollageLayoutGenerator gives for a random layout index. The saved file's absolute path
 * becomes the key under which the photo list, index and texture are stored, and the notification
 * carries the same path. The last-notification time is written only at the very end, so any early
 * return leaves the gate open for the next start.
 */
package com.km.photo.mixer.autocollageservice;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.view.WindowManager;

import com.km.photo.mixer.AppConstants;
import com.km.photo.mixer.SaveCollageTask;
import com.km.photo.mixer.freecollage.StickerActivityFreeCollage;
import com.km.photo.mixer.util.BitmapDecoder;
import com.kptrxfm.photo.maker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * At most once a week, makes a collage of the newest camera photos the way the free collage lays
 * out "arrayImage" with an "index", saves it in "my creations", keeps its photos, index and texture
 * under its path for re-editing, and posts a notification that opens "my creations" on it.
 */
public class AutoCollageService extends IntentService {

    /**
     * Channel id used both to create the channel and to tag the notification on Android O and
     * later.
     */
    private static final String CHANNEL_ID = "auto_collage";

    public AutoCollageService() {
        super("AutoCollageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Nothing happens unless isOlderThanWeek accepts the stored last-notification time.
        if (!CollageStorage.isOlderThanWeek(CollageStorage.getLastNotificationTime(this))) {
            return;
        }
        List<File> photos = new ArrayList<File>();
        collectPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), photos);
        // Long.compare(rhs, lhs) sorts by modification time in descending order, so the newest
        // file comes first and the cap below keeps the latest shots.
        Collections.sort(photos, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return Long.compare(rhs.lastModified(), lhs.lastModified());
            }
        });
        List<String> newest = new ArrayList<String>();
        for (int i = 0; i < photos.size() && i < StickerActivityFreeCollage.MAX_PHOTOS; i++) {
            newest.add(photos.get(i).getAbsolutePath());
        }
        // Editing reopens only collages of more than three photos.
        if (newest.size() < 4) {
            return;
        }
        // The list returned here, not newest, is what gets laid out and saved, so its order
        // decides which photo lands at which centre.
        ArrayList<String> sorted = new FaceSorter(this).detectFaces(newest);
        // nextInt gives 0 to LAYOUT_COUNT - 1, and each value picks one arrangement.
        int index = new Random().nextInt(CollageLayoutGenerator.LAYOUT_COUNT);
        int texture = StickerActivityFreeCollage.pickRandom(AppConstants.TEXTURES);
        Point screenSize = new Point();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getSize(screenSize);
        Bitmap collage = StickerActivityFreeCollage.tileTexture(getResources(), texture, screenSize.x, screenSize.y);
        Canvas canvas = new Canvas(collage);
        // getPositions returns exactly one centre per photo, so positions.get(n) below is always
        // in range.
        List<Point> positions = CollageLayoutGenerator.getPositions(screenSize.x, screenSize.y, sorted.size(), index);
        for (int n = 0; n < sorted.size(); n++) {
            // Each photo is decoded for a target of half the screen width and height.
            Bitmap photo = BitmapDecoder.decodeSampledBitmap(this, screenSize.x / 2, screenSize.y / 2, true, null,
                    sorted.get(n));
            // A photo that fails to decode leaves its centre empty but stays in the saved list.
            if (photo != null) {
                StickerActivityFreeCollage.layoutSticker(photo, positions.get(n), screenSize, getResources()).draw(canvas);
            }
        }
        // A null file means the save failed; returning before the time stamp lets the next run try
        // again.
        File file = SaveCollageTask.save(collage);
        if (file == null) {
            return;
        }
        // My creations passes the absolute path of the file as "collage_path".
        String key = file.getAbsolutePath();
        CollageStorage.saveImageList(this, key, sorted);
        CollageStorage.saveIndex(this, key, index);
        CollageStorage.saveTexture(this, key, texture);

        // The same key goes to the thumbnails screen so it can find the stored list, index and
        // texture.
        Intent open = new Intent(this, GridViewImageThumbnails.class).putExtra("collage_path", key);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.new_collage_ready))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Channels exist only from Android O; creating one again with the same id keeps a single
        // channel, so this can run on every collage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.my_creations), NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL_ID);
        }
        // A fixed id of 1 means a newer collage notification replaces an older one still showing.
        manager.notify(1, builder.build());
        CollageStorage.setLastNotificationTime(this, System.currentTimeMillis());
    }

    /** The photos in dir and its sub-folders; hidden folders, such as .thumbnails, are skipped. */
    private static void collectPhotos(File dir, List<File> photos) {
        // listFiles returns null for a missing or unreadable folder, which ends this branch
        // instead of throwing.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lower-casing with Locale.US makes .JPG and .PNG match without locale-specific case
            // rules.
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isDirectory() && !name.startsWith(".")) {
                collectPhotos(file, photos);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                photos.add(file);
            }
        }
    }
}
