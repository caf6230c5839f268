/*
 * Runs save on a background thread through AsyncTask, then on the main thread tells the media
 * scanner about the new file and shows a toast. doInBackground leaves the file in savedFile for
 * onPostExecute to read. save is also public and static, so it can be called on its own, without
 * the scan or the toast.
 */
package com.km.photo.mixer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.kptrxfm.photo.maker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a finished collage as a PNG in the "my creations" folder, tells the media scanner about it
 * and reports success or failure with a toast.
 */
public class SaveCollageTask extends AsyncTask<Void, Void, Boolean> {

    private final Activity activity;
    private final Bitmap bitmap;
    /**
     * Written on the background thread and read in onPostExecute; null when saving failed.
     */
    public File savedFile;

    public SaveCollageTask(Activity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        savedFile = save(bitmap);
        return savedFile != null;
    }

    /** Writes the bitmap as a new PNG in the "my creations" folder; null when that fails. */
    public static File save(Bitmap bitmap) {
        File dir = new File(AppConstants.SAVE_PATH);
        // The result of mkdirs is not checked; if the folder can't be made, opening the stream
        // throws and save returns null.
        dir.mkdirs();
        // Named by the current time in milliseconds, so later saves sort after earlier ones by
        // name.
        File file = new File(dir, System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress reports failure by returning false rather than by throwing, so both failure
            // paths give null. PNG is lossless, so quality 100 has no effect.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        if (saved) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(savedFile)));
            Toast.makeText(activity, R.string.collage_saved, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.unable_to_save_collage_please_check_disk_space, Toast.LENGTH_SHORT).show();
        }
    }
}
