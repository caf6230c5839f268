/*
 * Routes the start screen's buttons to the other screens. The photo tools go through the gallery
 * picker first: pickPhoto starts it with a request code, and onActivityResult reads the picked
 * file's "path" extra and hands it on, to the mirror screen through a static bitmap field and to
 * the builder through intent extras. The frames button first gathers the saved template files,
 * records each one's pixel size in FrameData's shared frameList, then opens the frame browser with
 * the paths in the same order. onCreate starts AutoCollageService every time this screen is
 * created.
 */
package com.km.photo.mixer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.photo.mixer.autocollageservice.AutoCollageService;
import com.km.photo.mixer.autocollageservice.GridViewImageThumbnails;
import com.km.photo.mixer.freecollage.StickerActivityFreeCollage;
import com.km.photo.mixer.freecollage.bean.FrameData;
import com.km.photo.mixer.freecollage.bean.FrameItem;
import com.km.photo.mixer.photocollagebuilder.EditScreen;
import com.km.photo.mixer.photomirror.PhotoMirrorEffectScreen;
import com.kptrxfm.photo.maker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * The start screen: one button for each screen that nothing else opens. It also starts the
 * auto collage, which makes at most one collage a week.
 */
public class HomeScreen extends Activity {

    /**
     * The request codes tell onActivityResult which tool the picked photo is for; they only need
     * to differ from each other.
     */
    private static final int REQUEST_MIRROR_PHOTO = 1;
    private static final int REQUEST_BUILDER_PHOTO = 2;
    /**
     * The frame-collage button picks one of these at random; each has a slot layout in
     * AppConstants.getFrameRects.
     */
    private static final int[] FRAMES = {R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3,
            R.drawable.frame_4, R.drawable.frame_5, R.drawable.frame_6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        startService(new Intent(this, AutoCollageService.class));
    }

    /**
     * Matched against the buttons of activity_home by id; an id not listed falls through and does
     * nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonFreeCollage:
                startActivity(new Intent(this, StickerActivityFreeCollage.class));
                break;
            case R.id.buttonFrameCollage:
                startActivity(new Intent(this, StickerActivity.class)
                        .putExtra("frame", FRAMES[new Random().nextInt(FRAMES.length)]));
                break;
            case R.id.buttonPhotoMirror:
                pickPhoto(REQUEST_MIRROR_PHOTO);
                break;
            case R.id.buttonFrameBuilder:
                pickPhoto(REQUEST_BUILDER_PHOTO);
                break;
            case R.id.buttonFrames:
                openFrames();
                break;
            case R.id.buttonMyCreations:
                startActivity(new Intent(this, GridViewImageThumbnails.class));
                break;
            case R.id.buttonDraw:
                startActivity(new Intent(this, DrawScreen.class));
                break;
            case R.id.buttonPrivacyPolicy:
                startActivity(new Intent(this, DexatiPrivacyPolicy.class));
                break;
        }
    }

    private void pickPhoto(int requestCode) {
        startActivityForResult(new Intent(this, GalleryTabActivity.class)
                .putExtra(GalleryConstants.EXTRA_TITLE, getString(R.string.choose_an_image)), requestCode);
    }

    /** The frames browser pages through the saved templates, sorted as it sorts them. */
    private void openFrames() {
        // The template path names a file: its parent is the folder scanned, and its own name is
        // the prefix every saved template starts with.
        File template = new File(Environment.getExternalStorageDirectory() + getString(R.string.image_path_template));
        // listFiles returns null when the folder is missing or can't be read, which the check
        // below treats as no templates.
        File[] files = template.getParentFile().listFiles();
        ArrayList<String> paths = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(template.getName())) {
                    paths.add(file.getPath());
                }
            }
        }
        // Fewer than two templates, none included, stops here with a toast and leaves
        // FrameData.frameList as it was.
        if (paths.size() < 2) {
            Toast.makeText(this, R.string.save_two_templates_first, Toast.LENGTH_SHORT).show();
            return;
        }
        // Sorting before filling both the size list and the intent keeps frameList index i and
        // path index i describing the same file.
        paths.sort(String.CASE_INSENSITIVE_ORDER);
        FrameData.frameList.clear();
        for (String path : paths) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read: decodeFile returns no bitmap and just fills outWidth and
            // outHeight, which stay -1 if the file can't be decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            FrameData.frameList.add(new FrameItem(options.outWidth, options.outHeight));
        }
        startActivity(new Intent(this, FrameSelectionScreen.class).putExtra("filePathList", paths));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a missing intent or an intent without a "path" extra is ignored for
        // both request codes.
        if (resultCode != RESULT_OK || data == null || data.getStringExtra("path") == null) {
            return;
        }
        String path = data.getStringExtra("path");
        if (requestCode == REQUEST_MIRROR_PHOTO) {
            // The bitmap goes through a static field, so it must be set before the screen starts;
            // decodeFile leaves it null if the file can't be decoded.
            PhotoMirrorEffectScreen.sourceBitmap = BitmapFactory.decodeFile(path);
            startActivity(new Intent(this, PhotoMirrorEffectScreen.class));
        } else if (requestCode == REQUEST_BUILDER_PHOTO) {
            // The builder gets the path as a file URI string, with isLocalPhotos set to false.
            startActivity(new Intent(this, EditScreen.class).putExtra("galleryPath", "file://" + path)
                    .putExtra("isLocalPhotos", false));
        }
    }
}
