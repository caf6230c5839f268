/*
 * Runs a collage editing screen built around a StickerView board. It sets a frame bitmap, a tiled
 * background texture and brush settings, then fills the board with photos, stickers and text
 * images chosen in other activities. Photos passed in the launching intent's list extra are
 * decoded and placed by a background task. Later picks come back through onActivityResult, which
 * routes them by request code and adds, replaces or reloads objects on the board. The
 * pendingObject and pendingPath fields carry a tapped target across the round trip to the gallery
 * or effects screen. onClick toggles the bottom bar, texture panel, freehand bar and color picker,
 * onBackPressed closes them again, and saving draws the board into a bitmap handed to
 * SaveCollageTask.
 */
package com.km.photo.mixer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.app.ads.AdManager;
import com.kptrxfm.photo.maker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.drawonphotolib.ColorPicker;
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.DrawingObject;
import com.km.drawonphotolib.drawing.PaintBrush;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photo.mixer.settings.color.ColorPreferences;
import com.km.photo.mixer.freecollage.bean.RoundedImageView;
import com.km.photo.mixer.freecollage.sticker.CollageSticker;
import com.km.photo.mixer.freecollage.sticker.state.StickerState;
import com.km.photo.mixer.freecollage.stickers.BitmapSticker;
import com.km.photo.mixer.util.BitmapDecoder;
import com.km.textartlib.TextArtConstants;
import com.km.textartlib.TextArtLibActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.FutureTask;

/**
 * Serves as the board's tap listener and frame-button listener, and as the brush style listener
 * for the color picker. Its onClick dispatches on view id.
 */
public class StickerActivity extends Activity implements OnClickListener, BrushStyleListener,
        StickerView.OnTapListener, StickerView.OnButtonClickListener {


    /**
     * Output file for the effects screen. It is set when the filter option is chosen, then read
     * and cleared when request 200 returns.
     */
    private String pendingPath;
    private RelativeLayout parentLayout;

    private RelativeLayout colorLayout;
    private View colorView = null;

    public ColorPicker colorPicker;
    int textureResId;
    int drawColor;

    private ProgressDialog loadingDialog;
    private static File saveDirectory;

    /**
     * Board object targeted by the next change-photo (101) or effects (200) result. It is set on
     * each tap and by the photo dialog buttons, and addPhotoSticker clears it because that path
     * adds a sticker instead of replacing one.
     */
    private Object pendingObject;
    private RelativeLayout textureLayout;
    private LinearLayout textureContainer;
    private LinearLayout bottomBar;
    private View topBarFreeHand;
    private LinearLayout seekBarLayout;
    private int brushSize;
    /**
     * useSecondColor picks whether onCreate reads color_2 or color_1. fromExtras turns true once
     * StickerLoadTask finds a list extra; after that, getTextureBitmap uses the screen size and
     * request 200 decodes at 300 by 300.
     */
    private boolean useSecondColor, fromExtras;
    private SeekBar brushSeekBar;
    /**
     * Brush settings copied in onBrushSelected and passed to the next ColorPicker that
     * toggleColorPicker builds. Until a brush is first selected it stays null.
     */
    private BrushSettings drawingStyle;
    private int brushType, brushColor, strokeWidth, brushAlpha, brushMode;
    private DrawingObject pendingSettings;
    /**
     * One-based index of the frame slot pressed on the board. addPhotoSticker and setSelectedFrame
     * both use selectedFrame - 1, so a value of 0 would index row -1.
     */
    private int selectedFrame;
    private Point screenSize;
    /**
     * Value of the launching intent's frame extra, or 0 when the extra is absent. It selects the
     * frame rectangles, the resource decoded as the frame bitmap and the board's frame setup.
     */
    private int frameIndex;
    boolean enabled = true;

    /**
     * Built in onCreate before StickerLoadTask is executed, because the task shows it from
     * onPreExecute, which runs right away on the calling thread.
     */
    ProgressDialog waitDialog = null;
    AdView adView = null;

    /**
     * Request codes that onActivityResult switches on, next to the literal codes 1, 100, 101 and
     * 200.
     */
    private final int REQUEST_TEXT_ART = 1100;
    private final int REQUEST_STICKERS = 1001;

    private StickerView stickerView;

    /**
     * Inflates one item per entry in AppConstants.TEXTURES and gives it the id 1000 plus its
     * index, so the shared click handler can map a view back to its texture. For example, the item
     * with id 1003 selects TEXTURES[3]. The chosen texture is rebuilt by getTextureBitmap and set
     * on the board, and a toast is shown when that returns null.
     */
    private void populateTextures() {

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < AppConstants.TEXTURES.length; i++) {
            RelativeLayout view = (RelativeLayout) inflater.inflate(
                    R.layout.texture_item, null);
            view.setId(1000 + i);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    textureResId = AppConstants.TEXTURES[v.getId() - 1000];
                    Bitmap bitmap = getTextureBitmap(textureResId);
                    if (bitmap != null) {
                        stickerView.setTexture(bitmap);
                        stickerView.invalidate();
                    } else {
                        Toast.makeText(
                                StickerActivity.this,
                                com.kptrxfm.photo.maker.R.string.unable_to_set_background_at_this_time,
                                Toast.LENGTH_LONG).show();
                    }
                }
            });

            RoundedImageView img = (RoundedImageView) view
                    .findViewById(com.kptrxfm.photo.maker.R.id.circularImageView);
            img.setImageResource(AppConstants.TEXTURES[i]);
            this.textureContainer.addView(view);
        }
    }

    /**
     * Decodes a drawable resource as RGB_565, which uses 2 bytes per pixel instead of 4 and keeps
     * no alpha channel. With scaled true the decoder scales for screen density; with scaled false the
     * pixels come back at their stored size. Returns null when decoding fails.
     */
    private Bitmap loadResourceBitmap(int resId, boolean scaled) {
        Bitmap src = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (scaled) {
                options.inScaled = true;
            } else {
                options.inScaled = false;
            }
            src = BitmapFactory.decodeResource(this.getResources(), resId, options);

        } catch (Exception e) {
            Log.v("KM", "Error Getting Bitmap ", e);
            src = null;
        }
        return src;
    }

    /**
     * Reads the display size with Display.getSize. On platforms that lack that method, the
     * NoSuchMethodError catch falls back to the older getWidth and getHeight calls.
     */
    @Deprecated
    @SuppressLint("NewApi")
    private static Point getScreenSize(Display display) {
        Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Sets every descendant to GONE depth first and then the view itself, so the children stay
     * hidden even if only the root is made visible later. showViewTree reverses this when the
     * texture panel opens.
     */
    private void hideViewTree(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                hideViewTree(group.getChildAt(i));
            }
        }
        view.setVisibility(View.GONE);
    }

    /**
     * Decodes the file at full size and centers it on the board. For a 1000 by 800 board and a 200
     * by 100 bitmap, the top-left offset is (400, 350). A file that fails to decode adds nothing.
     * The board must already be laid out, because its width and height feed the offset.
     */
    private void addStickerFromFile(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            BitmapSticker sticker = new BitmapSticker(bitmap, getResources());
            stickerView.addImage(sticker);
            int[] xy = new int[2];
            xy[0] = (stickerView.getWidth() / 2 - bitmap.getWidth() / 2);
            xy[1] = (stickerView.getHeight() / 2 - bitmap.getHeight() / 2);
            stickerView.placeLastImage(this, true, xy);
            stickerView.invalidate();
        }
    }

    /**
     * Rebuilds the topmost board object when it is a CollageSticker, keeping its path, id and
     * state while swapping in a new name or color. A null sticker keeps the old name and a color
     * of 0 keeps the old color. The replacement goes back on top and is placed in a 100 by 50
     * rectangle at a random point.
     */
    private void replaceLastSticker(String sticker, int color) {

        Random random = new Random();

        double x1 = 0.25 * screenSize.x;
        int startPositionX = (int) x1;
        double y1 = 0.25 * screenSize.y;
        int startPositionY = (int) y1;

        int maxWidth = screenSize.x;
        int maxHeight = screenSize.y;
        // The random point lies between a quarter of the screen and 100 pixels short of the far
        // edge. On a 1080 by 1920 screen, x starts at 270 and nextInt(710) gives x from 270 to
        // 979. nextInt needs a positive bound, so each screen side must be at least 134 pixels.
        int randomPositionx = startPositionX + random.nextInt((maxWidth) - startPositionX - 100);
        int randomPositionY = startPositionY + random.nextInt((maxHeight) - startPositionY - 100);

        Resources resources = getResources();

        // An empty board, or a top object of another type, leaves everything as it was.
        if (stickerView.getImages().size() > 0) {
            Object lastSticker = stickerView.getImages().get(stickerView.getImages().size() - 1);
            if (lastSticker instanceof CollageSticker) {
                int newColor = 0;
                if (color == 0) {
                    newColor = ((CollageSticker) lastSticker).getColor();
                } else {
                    newColor = color;
                }
                String newSticker = "";
                if (sticker == null) {
                    newSticker = ((CollageSticker) lastSticker).getStickerName();
                } else {
                    newSticker = sticker;
                }
                CollageSticker oldSticker = (CollageSticker) lastSticker;
                String oldPath = oldSticker.getPath();
                String stringColor = toHexColor(newColor);
                int oldId = oldSticker.getStickerId();
                StickerState clickState = oldSticker.getState();

                // Removing before adding keeps the list length the same, so the new sticker sits
                // in the last slot, which is the one placeLastImageInRect positions.
                stickerView.getImages().remove(lastSticker);
                CollageSticker newSticker2 = new CollageSticker(oldPath,
                        newSticker, oldId, newColor, stringColor, resources, this.getBaseContext());
                newSticker2.setFreeMode(true);
                newSticker2.setSelected(true);
                stickerView.addImage(newSticker2);
                RectF mRect = new RectF(randomPositionx, randomPositionY - 50,
                        randomPositionx + 100, randomPositionY);
                stickerView.placeLastImageInRect(this, mRect);
                if (clickState != null)
                    newSticker2.setState(clickState);
                stickerView.invalidate();
            }
        }
    }


    /**
     * Routes each returned pick by request code. Code 1 adds a photo into the chosen frame slot,
     * 1001 loads a list of sticker paths, 1100 adds a rendered text image, 100 resolves a content
     * URI to a file path first, 101 swaps the photo of pendingObject, and 200 reloads
     * pendingObject's bitmap from the effects output. Each branch catches and prints its own
     * exceptions, so a failed pick does not end the activity. Any result other than RESULT_OK
     * marks this activity's own result as canceled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    try {
                        Log.v("test", "REQUEST_OPEN_GALLERY");
                        String path = intent.getStringExtra("path");
                        if (path != null) {
                            try {
                                addPhotoSticker(path);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_STICKERS: {
                    try {
                        ArrayList<String> paths = intent
                                .getStringArrayListExtra("StickerpathList");
                        if (paths != null) {
                            loadStickers(paths);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case REQUEST_TEXT_ART: {
                    try {
                        if (resultCode == RESULT_OK) {
                            if (intent != null) {
                                String textImagePath = intent
                                        .getStringExtra("textimgurl");
                                if (textImagePath != null) {
                                    {
                                        addStickerFromFile(textImagePath);
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case 100: {
                    try {
                        // The _data column holds a file path for media-store URIs. A null URI or
                        // cursor ends in the catch below.
                        Uri uri = intent != null ? intent.getData() : null;
                        String[] projection = {"_data"};
                        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                        cursor.moveToFirst();
                        String imagePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                        cursor.close();
                        addPhotoSticker(imagePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case 101: {
                    try {
                        String imagePath = intent.getStringExtra("path");
                        // The new photo is decoded with half the screen width and height as its
                        // target size, the same as in addPhotoSticker.
                        Bitmap collageBitmap = BitmapDecoder.decodeFile(this,
                                imagePath, screenSize.x / 2, screenSize.y / 2);
                        for (Object object : stickerView.getImages()) {
                            if (object.equals(pendingObject)) {
                                PhotoSticker original = (PhotoSticker) object;
                                RectF frame = original.getFrame();
                                // The frame stays in the rectangle coordinates stored on the old
                                // sticker, while the mapped copy gives the on-screen rectangle
                                // used for placement. addPhotoSticker makes the same split.
                                RectF transformedFrame = this.mapRectToBitmap(
                                        screenSize, frame);

                                Resources resources = this.getResources();
                                PhotoSticker newSticker = new PhotoSticker(
                                        collageBitmap, resources);
                                newSticker.setFrame(frame);
                                newSticker.setPath(imagePath);
                                newSticker.setFreeMode(false);

                                stickerView.removeImage(pendingObject);
                                stickerView.addImage(newSticker);
                                stickerView.placeLastImageInRect(this.getBaseContext(),
                                        transformedFrame);

                                stickerView.invalidate();
                                // Stopping at the first match replaces only one object, and the
                                // loop does not continue over a list that was just changed.
                                break;
                            }
                        }
                        stickerView.invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 200: {
                    try {
                        boolean result = true;
                        if (intent != null) {
                            Bundle inBundle = intent.getExtras();
                            if (inBundle != null) {
                                // With no intent or no extras, the result counts as changed. The
                                // flag only controls the warning log; the output file is decoded
                                // either way.
                                result = inBundle.getBoolean("bitmapchanged");
                            }
                        }
                        if (!result) {
                            Log.w("KM",
                                    "User did not modify the image, but just clicked on 'Done' button");
                        }
                        // Photos from the launch list were decoded at 300 by 300 in
                        // StickerLoadTask, so that size is reused when fromExtras is set.
                        // Otherwise the target is half the screen, as in addPhotoSticker.
                        int width = 300;
                        int height = 300;
                        if (!this.fromExtras) {
                            width = screenSize.x / 2;
                            height = screenSize.y / 2;
                        }
                        Bitmap collageBitmap = BitmapDecoder.decodeFile(this,
                                pendingPath, width, height);
                        for (Object object : stickerView.getImages()) {
                            if (object.equals(pendingObject)) {
                                PhotoSticker sticker = (PhotoSticker) object;
                                sticker.setBitmap(collageBitmap);
                                sticker.setPath(pendingPath);
                                break;
                            }
                        }
                        stickerView.invalidate();

                        // Cleared so that a later filter pick builds a fresh output path.
                        pendingPath = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

            }
        } else {
            try {
                setResult(RESULT_CANCELED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The board reports which frame slot was pressed. The position is kept for addPhotoSticker,
     * which runs when the gallery returns with request code 1.
     */
    @Override
    public void onButtonClick(int status, int position) {
        this.selectedFrame = position;
        this.openGallery(1);
    }

    /**
     * Shows a progress dialog and loads each sticker path on a background thread with
     * ImageLoader's blocking loadImageSync. Each decoded bitmap is added to the board on the UI
     * thread and centered the same way as in addStickerFromFile. Paths that fail to load are
     * skipped. The runnables are queued on the main thread before onPostExecute, so the dialog is
     * dismissed and the board redrawn only after all of them have run.
     */
    private void loadStickers(final ArrayList<String> paths) {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle("Please wait!");
        loadingDialog.setMessage("Loading..");
        loadingDialog.show();
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPostExecute(final Void result) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                stickerView.invalidate();
                super.onPostExecute(result);
            }


            public Void doInBackground(Void... params) {
                if (paths != null) {
                    for (int i = 0; i < paths.size(); i++) {
                        final Bitmap mBitmap = ImageLoader.getInstance().loadImageSync(paths.get(i));
                        if (mBitmap != null) {
                            final BitmapSticker sticker =
                                    new BitmapSticker(mBitmap,
                                            getResources());
                            // The board is changed on the UI thread, which draws it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stickerView.addImage(sticker);
                                    int[] xy = new int[2];
                                    // Centering offset: half the board size minus half the bitmap
                                    // size. A 1000 by 800 board and a 300 by 200 sticker give
                                    // (350, 300).
                                    xy[0] = (stickerView.getWidth() / 2 - mBitmap.getWidth() / 2);
                                    xy[1] = (stickerView.getHeight() / 2 - mBitmap
                                            .getHeight() / 2);
                                    stickerView.placeLastImage(
                                            StickerActivity.this, true, xy);
                                }
                            });
                        }
                    }
                }
                return null;
            }
        }.execute();

    }


    /**
     * Renders the board as currently drawn into a new ARGB_8888 bitmap the size of the view, so
     * the saved image matches the screen. The view must have a non-zero width and height, because
     * createBitmap rejects zero sizes.
     */
    private Bitmap captureCollage() {
        Bitmap bitmap = Bitmap.createBitmap(stickerView.getWidth(),
                stickerView.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        stickerView.draw(canvas);
        return bitmap;
    }

    /**
     * Places the photos from the launching intent's list extra, each decoded at 300 by 300, while
     * waitDialog is shown. A result of 0 means an exception stopped the loop; the activity then
     * shows a toast and finishes. A result of 1 covers both a full load and a missing list.
     */
    class StickerLoadTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            waitDialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
            if (result == 0) {
                Toast.makeText(StickerActivity.this, com.kptrxfm.photo.maker.R.string.unable_to_create_collage,
                        Toast.LENGTH_SHORT).show();

                StickerActivity.this.finish();
            } else {
                stickerView.invalidate();
            }

        }

        protected Integer doInBackground(Void... params) {
            Intent intent = StickerActivity.this.getIntent();
            @SuppressWarnings("unchecked")
            ArrayList<String> list = ((ArrayList<String>) intent
                    .getSerializableExtra("list"));

            if (list != null) {
                fromExtras = true;
                try {
                    Resources resources = StickerActivity.this.getResources();
                    Bitmap bitmap = null;
                    for (int i = 0; i < list.size(); i++) {
                        if (i < list.size()) {
                            bitmap = BitmapDecoder.decodeFile(getBaseContext(), list.get(i), 300, 300);
                        }
                        final PhotoSticker newSticker = new PhotoSticker(bitmap, resources);
                        newSticker.setPath(list.get(i));
                        newSticker.setSelected(false);

                        newSticker.setFreeMode(true);

                        // The board is changed on the UI thread, which draws it; get() hands on
                        // its exception to the catch below.
                        FutureTask<Void> place = new FutureTask<Void>(new Runnable() {
                            @Override
                            public void run() {
                                stickerView.addImage(newSticker);
                                stickerView.placeLastImageInRect(StickerActivity.this.getBaseContext(), null);
                            }
                        }, null);
                        runOnUiThread(place);
                        // Blocking here keeps one photo in flight: the next decode starts only
                        // after the previous sticker is on the board, so stickers are added in
                        // list order.
                        place.get();
                    }
                } catch (Exception e) {
                    Log.v("ERROR", e.toString());
                    return 0;
                }
            }
            return 1;

        }

    }

    /**
     * Asks whether to delete a tapped sticker. The yes button removes that object from the board,
     * and both buttons close the dialog. The listeners are attached after show(), and clicks still
     * reach them because they are handled later on the same thread.
     */
    private void showTextOptionsDialog(final Object object, final TouchController.TouchPoint callback) {
        final AlertDialog.Builder b = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_remove, null, false);
        b.setView(dialogLayout);
        Button buttonDeleteTextArt = (Button) dialogLayout
                .findViewById(com.kptrxfm.photo.maker.R.id.buttonDialogYes);
        Button buttonCancelTextArt = (Button) dialogLayout
                .findViewById(com.kptrxfm.photo.maker.R.id.buttonDialogNo);
        final AlertDialog show = b.create();
        show.show();

        buttonDeleteTextArt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerView.removeImage(object);
                show.dismiss();
            }
        });
        buttonCancelTextArt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                show.dismiss();
            }
        });
    }


    /**
     * Places a gallery photo into the frame slot chosen by selectedFrame. Each row of
     * AppConstants.getFrameRects is read as center x, center y, width and height, so a row of 200,
     * 300, 100, 80 gives the rectangle 150, 260 to 250, 340. That rectangle is stored on the
     * sticker, and its screen mapping from mapRectToBitmap decides where the sticker is placed.
     * selectedFrame must be at least 1 and must not exceed the number of rows for this frame
     * index.
     */
    private void addPhotoSticker(final String path) {

        float[][] rects = AppConstants.getFrameRects(frameIndex);
        float centerX = rects[this.selectedFrame - 1][0];
        float centerY = rects[this.selectedFrame - 1][1];
        float width = rects[this.selectedFrame - 1][2];
        float height = rects[this.selectedFrame - 1][3];

        RectF frame = new RectF(
                centerX - width / 2.0f, centerY - height / 2.0f,
                centerX + width / 2.0f, centerY + height / 2.0f);

        Bitmap collageBitmap = BitmapDecoder.decodeFile(this,
                path, screenSize.x / 2, screenSize.y / 2);

        RectF transformedFrame = this.mapRectToBitmap(
                screenSize, frame);

        if (pendingObject != null) {

            pendingObject = null;
        }

        Resources resources = this.getResources();
        PhotoSticker newSticker = new PhotoSticker(
                collageBitmap, resources);
        newSticker.setFrame(frame);
        newSticker.setPath(path);
        newSticker.setFreeMode(false);

        stickerView.addImage(newSticker);
        stickerView.placeLastImageInRect(this.getBaseContext(), transformedFrame);
        stickerView.setSelectedFrame(this.selectedFrame - 1);

        stickerView.invalidate();

    }

    /**
     * Maps a rectangle from frame-bitmap pixels to screen pixels. The drawn size is the screen
     * size minus twice frameBounds.left and frameBounds.top, which assumes equal margins on
     * opposite sides. Each edge is scaled by drawn size over bitmap size and then shifted by the
     * margin. For example, on a 1080 by 1920 screen with margins 40 and 100 and a 500 by 860
     * bitmap, both ratios are 2, so a left edge of 100 becomes 240. stickerView.getBitmap() must
     * not be null.
     */
    public RectF mapRectToBitmap(Point screenSize, RectF rect) {

        RectF transformedRect = new RectF();
        Bitmap bitmap = stickerView.getBitmap();

        float screenWidth = screenSize.x;
        float screenHeight = screenSize.y;
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();

        int scaledHeight = (int) (screenHeight - 2 * stickerView.frameBounds.top);
        int scaledWidth = (int) (screenWidth - 2 * stickerView.frameBounds.left);

        float ratioY = 1.0f * scaledHeight / bitmapHeight * 1.0f;
        float ratioX = 1.0f * scaledWidth / bitmapWidth * 1.0f;

        float left = rect.left;
        float right = rect.right;
        float top = rect.top;
        float bottom = rect.bottom;

        float newLeft = left * ratioX + stickerView.frameBounds.left;
        float newRight = right * ratioX + stickerView.frameBounds.left;
        float newTop = top * ratioY + stickerView.frameBounds.top;
        float newBottom = bottom * ratioY + stickerView.frameBounds.top;

        transformedRect.set(newLeft, newTop, newRight, newBottom);
        return transformedRect;
    }

    /**
     * The setup order matters. setFrameBitmap is called before getTextureBitmap, which reads
     * stickerView.getBitmap() and returns null without it. setupFrames runs and waitDialog is
     * built before StickerLoadTask starts, since the task's onPreExecute runs immediately on this
     * thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        adView = (AdView) this
                .findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        parentLayout = (RelativeLayout) findViewById(com.kptrxfm.photo.maker.R.id.parent_drawing_screen);
        // Both the save folder and the temp folder are created up front; the effects output path
        // is built from TEMP_PATH.
        saveDirectory = new File(AppConstants.SAVE_PATH);
        if (!saveDirectory.exists()) {
            saveDirectory.mkdirs();
        }
        File delFile = new File(AppConstants.TEMP_PATH);
        if (!delFile.exists()) {
            delFile.mkdirs();
        }

        frameIndex = 0;

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("frame")) {
            frameIndex = extras.getInt("frame");
        }

        stickerView = (StickerView) this
                .findViewById(com.kptrxfm.photo.maker.R.id.sticker);
        // Brush defaults are applied once the layout has run. The listener removes itself first,
        // so later layout passes do not reset the brush. It uses the saved color, a stroke width
        // and size of 15, and alpha 255, which is the alpha of Color.RED.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    @SuppressLint("NewApi")
                    public void onGlobalLayout() {
                        parentLayout.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        PaintBrush settings = new PaintBrush();
                        settings.setColor(ColorPreferences.getColor(StickerActivity.this));
                        settings.setStrokeWidth(15.0f);
                        settings.setBrushSize(15.0f);
                        settings.setBrushType(BrushStyles.DEFAULT_BRUSH);
                        int alpha = Color.alpha(Color.RED);
                        settings.setAlpha(alpha);

                        stickerView.setDrawingObject(settings);
                        stickerView.invalidate();
                    }
                });
        stickerView.setOnTapListener(this);
        stickerView.setOnButtonClickListener(this);

        textureLayout = (RelativeLayout) this.findViewById(com.kptrxfm.photo.maker.R.id.layoutTexture);
        textureLayout.setVisibility(View.GONE);
        textureContainer = (LinearLayout) this
                .findViewById(com.kptrxfm.photo.maker.R.id.containerTexture);
        bottomBar = (LinearLayout) this.findViewById(com.kptrxfm.photo.maker.R.id.layoutbottomBar);
        topBarFreeHand = this.findViewById(com.kptrxfm.photo.maker.R.id.layouttopBarFreeHand);
        seekBarLayout = (LinearLayout) this.findViewById(com.kptrxfm.photo.maker.R.id.seekbar_layout);

        WindowManager windowManager = ((WindowManager) this
                .getSystemService(WINDOW_SERVICE));
        Display display = windowManager.getDefaultDisplay();
        screenSize = getScreenSize(display);

        // frameIndex is passed to loadResourceBitmap as the resource to decode and is scaled for
        // density, while the add-photo icon keeps its stored pixel size.
        Bitmap centerBitmap = loadResourceBitmap(frameIndex, true);
        Bitmap overlayBitmap = loadResourceBitmap(
                com.kptrxfm.photo.maker.R.drawable.ic_addphoto_normal, false);

        stickerView.setFrameBitmap(centerBitmap);
        stickerView.invalidate();

        Random random = new Random();
        // Starts on a random texture among the first seven entries: nextInt(7) yields 0 to 6, so
        // TEXTURES needs at least seven items. fromExtras is still false at this point, so the
        // texture is masked to the board bitmap.
        textureResId = AppConstants.TEXTURES[random.nextInt(7)];
        Bitmap bitmap = getTextureBitmap(textureResId);
        if (bitmap != null) {
            stickerView.setTexture(bitmap);
            stickerView.invalidate();
        }

        brushSeekBar = (SeekBar) findViewById(com.kptrxfm.photo.maker.R.id.seekbar_brushsize);
        // The seek bar ranges from 0 to 50 and starts at 10. The listener raises anything below 10
        // to 10, so a progress of 4 sets size 10 and a progress of 25 sets 25. setProgress runs
        // before the listener is attached, so the starting value is not sent to the board.
        brushSeekBar.setMax(50);
        brushSeekBar.setProgress(10);
        brushSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                int size = 10;
                if (progress >= 10) {
                    size = progress;
                }
                brushSize = size;
                stickerView.setBrushSize(brushSize);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        populateTextures();

        stickerView.setupFrames(frameIndex, overlayBitmap, screenSize);
        waitDialog = new ProgressDialog(this);
        waitDialog.setTitle(com.kptrxfm.photo.maker.R.string.please_wait);
        waitDialog.setMessage(getString(com.kptrxfm.photo.maker.R.string.creating_collage));
        new StickerLoadTask().execute();

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // When useSecondColor is set, the color_2 key is read and the top sticker is recolored;
        // otherwise color_1 is read. White is the default for both keys. Either way, the draw
        // color is set again after the ad check.
        if (useSecondColor) {
            drawColor = prefs.getInt("color_2", Color.WHITE);
            replaceLastSticker(null, drawColor);
        } else {
            drawColor = prefs.getInt("color_1", Color.WHITE);
            stickerView.setDrawColor(drawColor);
        }
        // When AdManager.isFullAdLoaded(...) returns true, AdManager.showFullAd() is called.
        if (AdManager.isFullAdLoaded(this.getApplication()))
            AdManager.showFullAd();
        stickerView.setDrawColor(drawColor);
    }

    /**
     * Builds a background by tiling the texture resource over a target rectangle. Before the
     * launch list is loaded, the target is the size of stickerView.getBitmap(), and a null bitmap
     * there returns null. Afterwards the target is the screen size and no mask is applied. The
     * resource must decode to a BitmapDrawable, or the cast fails.
     */
    protected Bitmap getTextureBitmap(int textureResId) {
        Bitmap drawBitmap = null;
        int destWidth = 0;
        int destHeight = 0;
        if (fromExtras == false) {
            drawBitmap = stickerView.getBitmap();
            if (drawBitmap == null) {
                return null;
            }
            destWidth = drawBitmap.getWidth();
            destHeight = drawBitmap.getHeight();
        } else {
            destWidth = screenSize.x;
            destHeight = screenSize.y;
        }
        Rect destRect = new Rect(0, 0, destWidth, destHeight);
        Drawable drawable = ((BitmapDrawable) this.getResources().getDrawable(
                textureResId));
        BitmapDrawable textureDrawable = (BitmapDrawable) drawable;
        // REPEAT on both axes makes the drawable tile its bitmap across the bounds instead of
        // stretching it to fit.
        textureDrawable.setTileModeXY(Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        Bitmap resultBitmap = Bitmap.createBitmap(destRect.width(),
                destRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        textureDrawable.setBounds(destRect);
        textureDrawable.draw(canvas);
        if (fromExtras == false && drawBitmap != null) {
            // keep the texture only where the frame bitmap is opaque
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
            canvas.drawBitmap(drawBitmap, null, destRect, paint);
        }

        return resultBitmap;
    }

    /**
     * Reverses hideViewTree by making the view and every descendant VISIBLE, so items hidden when
     * the panel closed reappear with it.
     */
    private void showViewTree(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                showViewTree(group.getChildAt(i));
            }
        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a titleless, non-cancelable dialog with change, filter and cancel buttons for a tapped
     * photo; the delete option is hidden. Change records the object and opens the gallery with
     * request 101. Filter records it, picks a new output path and starts EffectsActivity with
     * request 200. The object must be a PhotoSticker for the filter button's cast to succeed.
     */
    private void showPhotoOptionsDialog(final Object object,
                                        final TouchController.TouchPoint callback) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_photo_options);

        LinearLayout layoutdeletePhoto = (LinearLayout) dialog
                .findViewById(com.kptrxfm.photo.maker.R.id.layoutdeletePhoto);
        layoutdeletePhoto.setVisibility(View.GONE);

        ImageView changePhoto = (ImageView) dialog
                .findViewById(com.kptrxfm.photo.maker.R.id.imageViewChangePhoto);
        ImageView filterPhoto = (ImageView) dialog
                .findViewById(com.kptrxfm.photo.maker.R.id.imageViewFilterPhoto);

        ImageView cancel = (ImageView) dialog
                .findViewById(com.kptrxfm.photo.maker.R.id.imageViewCancel);

        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.show();

        changePhoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pendingObject = object;
                StickerActivity.this.openGallery(101);
                dialog.dismiss();
            }
        });

        filterPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingObject = object;
                // The file name is the current time in milliseconds appended directly to
                // AppConstants.TEMP_PATH, so that path has to end in a separator for the file to
                // land inside the folder.
                File outputFile = new File(AppConstants.TEMP_PATH + System.currentTimeMillis() + ".jpeg");
                pendingPath = outputFile.getAbsolutePath();
                String imagePath = ((PhotoSticker) object).getPath();
                Intent intent = new Intent();
                intent.putExtra("inputpath", imagePath);
                intent.putExtra("savepath", pendingPath);
                intent.setClass(StickerActivity.this, EffectsActivity.class);
                StickerActivity.this.startActivityForResult(intent, 200);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the gallery for a single image with the camera and sticker tabs off. requestCode
     * decides how onActivityResult treats the returned path: 1 fills a frame slot and 101 replaces
     * pendingObject's photo.
     */
    public void openGallery(int requestCode) {
        Intent intent = new Intent(this, GalleryTabActivity.class);
        intent.putExtra(GalleryConstants.EXTRA_TITLE,
                getString(com.kptrxfm.photo.maker.R.string.choose_an_image));
        intent.putExtra(GalleryConstants.EXTRA_MULTI_SELECT, false);
        intent.putExtra(GalleryConstants.EXTRA_SHOW_CAMERA, false);
        intent.putExtra(GalleryConstants.EXTRA_SHOW_STICKERS, false);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Formats an ARGB int as eight uppercase hex digits. %X prints a negative int as its unsigned
     * 32-bit value, so opaque red 0xFFFF0000 gives #FFFF0000 and 0 gives #00000000. Masking with
     * 0xFFFFFFFF leaves an int unchanged.
     */
    private String toHexColor(final int color) {
        return String.format("#%08X", (0xFFFFFFFF & color));
    }

    /**
     * Hides the panel when it is showing; otherwise builds a new one with the current saved color
     * and the last brush settings in drawingStyle. A picked color is only saved to ColorPreferences.
     * colorLayout is assigned only in the branch that shows the panel.
     */
    public void toggleColorPicker() {

        // A new picker is built only when none exists or the current one is hidden, so a showing
        // picker is kept and then hidden by the branch below.
        if (colorPicker == null || !colorPicker.isShowing()) {
            colorPicker = new ColorPicker(this,
                    ColorPreferences.getColor(this), true,
                    new ColorPicker.OnColorPickedListener() {
                        @Override
                        public void onCancel(ColorPicker panel) {

                        }

                        @Override
                        public void onColorSelected(ColorPicker panel, int color) {
                            ColorPreferences.setColor(StickerActivity.this, color);
                        }

                    }, this, drawingStyle);
        }

        if (colorPicker.isShowing()) {
            colorLayout.removeView(colorView);
            colorPicker.hide();
        } else {
            colorView = colorPicker.getView();
            // Colorlayout will be active
            colorLayout = (RelativeLayout) findViewById(com.kptrxfm.photo.maker.R.id.colorRelative);
            colorLayout.setClickable(true);
            colorLayout.addView(colorView);
            colorPicker.show();
        }
    }


    /**
     * Taps on nothing are ignored. A BitmapSticker, the type used for stickers and text images,
     * gets the delete dialog; any other object is treated as a photo and gets the photo options.
     */
    @Override
    public void onTap(Object object, final TouchController.TouchPoint action) {
        if (object != null) {

            this.pendingObject = object;

            if (pendingObject instanceof BitmapSticker) {
                showTextOptionsDialog(pendingObject, action);
            } else {
                showPhotoOptionsDialog(pendingObject, action);
            }
        }
    }

    /**
     * Applies the picked brush to the board, then copies its type, color, stroke width, alpha and
     * mode into a new BrushSettings so the next picker built by toggleColorPicker starts from
     * them. The object must be a DrawingObject. colorLayout must already be assigned, which
     * happens when the picker is shown.
     */
    @Override
    public void onBrushSelected(Object object) {
        if (object != null) {
            stickerView.setDrawingObject(object);
            pendingSettings = ((DrawingObject) object);

            brushType = this.pendingSettings.getBrushType();
            brushColor = this.pendingSettings.getColor();
            strokeWidth = (int) this.pendingSettings.getStrokeWidth();
            brushAlpha = this.pendingSettings.getAlpha();
            brushMode = this.pendingSettings.getBrushMode();

            drawingStyle = new BrushSettings();
            this.drawingStyle.setBrushType(brushType);
            this.drawingStyle.setColor(brushColor);
            this.drawingStyle.setStrokeWidth(strokeWidth);
            this.drawingStyle.setAlpha(brushAlpha);
            this.drawingStyle.setBrushMode(brushMode);
        }
        colorLayout.setClickable(false);
    }

    /**
     * Closes the texture panel first, then freehand mode, and only then leaves the screen. The
     * bottom bar is restored only when a panel was closed; the return skips that step when
     * leaving. When AdManager.isFullAdLoaded(...) returns true, AdManager.showFullAd() is called
     * and the activity finishes without the default back handling.
     */
    @Override
    public void onBackPressed() {
        // The picker is handled on every back press before the panels are checked: a showing
        // picker is hidden, and a hidden one is closed.
        if (colorPicker != null) {
            if (colorPicker.isShowing()) {
                colorLayout.setClickable(false);
                colorLayout.removeView(colorView);
                colorPicker.hide();
            } else {
                colorPicker.close();
            }
        }
        if (textureLayout.isShown()) {
            textureLayout.setVisibility(View.GONE);
        } else if (topBarFreeHand.isShown()) {
            stickerView.setFreHandDrawMode(false);
            seekBarLayout.setVisibility(View.GONE);
            topBarFreeHand.setVisibility(View.GONE);
        } else {
            if (AdManager.isFullAdLoaded(this.getApplication())) {
                AdManager.showFullAd();
                finish();
            } else {
                super.onBackPressed();
            }
            return;
        }
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches on the clicked view's id. The undo, redo, brush size and color buttons all turn
     * freehand mode on first, so they act on the drawing layer. The done buttons turn it off and
     * bring back the bottom bar.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.kptrxfm.photo.maker.R.id.imageViewSticker: {
                Intent intent = new Intent(this, StickerCategoryActivity.class);
                intent.putExtra("back_button", com.kptrxfm.photo.maker.R.drawable.ic_backarrow);
                intent.putExtra("done_button", com.kptrxfm.photo.maker.R.drawable.selector_done_btn_large);
                intent.putExtra("top_bar", com.kptrxfm.photo.maker.R.drawable.bg_tab);
                // The chosen sticker paths come back as the StickerpathList extra under
                // REQUEST_STICKERS and are loaded by loadStickers.
                startActivityForResult(intent, REQUEST_STICKERS);
                break;
            }

            case com.kptrxfm.photo.maker.R.id.imgViewAddText:
                // Text art is started with this screen's current texture id and its own ads turned
                // off. The rendered text comes back as a file path, handled under REQUEST_TEXT_ART
                // by addStickerFromFile.
                Intent intent = new Intent(this, TextArtLibActivity.class);
                intent.putExtra(TextArtConstants.EXTRA_SHOW_TOP_BAR, false);
                intent.putExtra(TextArtConstants.EXTRA_BACK_BUTTON, com.kptrxfm.photo.maker.R.drawable.ic_back);
                intent.putExtra(TextArtConstants.EXTRA_DONE_BUTTON, com.kptrxfm.photo.maker.R.drawable.selector_done_sticker);
                intent.putExtra(TextArtConstants.EXTRA_TAB_SELECTED, com.kptrxfm.photo.maker.R.drawable.tab_selectbackground_selected);
                intent.putExtra(TextArtConstants.EXTRA_TAB_BACKGROUND, com.kptrxfm.photo.maker.R.drawable.tab_selectbackground_selected);
                intent.putExtra(TextArtConstants.EXTRA_SHOW_ADS, false);
                intent.putExtra(TextArtConstants.EXTRA_TEXTURE, textureResId);
                intent.putExtra(TextArtConstants.EXTRA_USE_TEXTURE, false);
                intent.putExtra(TextArtConstants.EXTRA_SEEKBAR_THUMB, com.kptrxfm.photo.maker.R.drawable.thumb_txtart);
                intent.putExtra(TextArtConstants.EXTRA_SEEKBAR_BACKGROUND, com.kptrxfm.photo.maker.R.drawable.bg_seekbar1);
                intent.putExtra(TextArtConstants.EXTRA_BACKGROUND, com.kptrxfm.photo.maker.R.drawable.bg_main);
                intent.putExtra(TextArtConstants.EXTRA_FONT_SIZE_BACKGROUND, com.kptrxfm.photo.maker.R.drawable.bg_fontsize_txtart);
                intent.putExtra(TextArtConstants.EXTRA_INPUT_FIELD, com.kptrxfm.photo.maker.R.drawable.inputtextfield);

                startActivityForResult(intent, REQUEST_TEXT_ART);
                break;

            case com.kptrxfm.photo.maker.R.id.imgViewSave:
                try {
                    // canSave() decides whether saving is allowed; otherwise a toast is shown. Any
                    // exception while capturing or starting the task shows the disk-space toast
                    // instead.
                    if (stickerView.canSave()) {
                        stickerView.setFreHandDrawMode(false);
                        Bitmap collage = captureCollage();
                        new SaveCollageTask(this, collage).execute();
                    } else {
                        Toast.makeText(this, getString(com.kptrxfm.photo.maker.R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, com.kptrxfm.photo.maker.R.string.unable_to_save_collage_please_check_disk_space, Toast.LENGTH_LONG).show();
                }
                break;
            case com.kptrxfm.photo.maker.R.id.imageViewUndoClick:
                stickerView.setFreHandDrawMode(true);
                stickerView.undo();
                seekBarLayout.setVisibility(View.INVISIBLE);
                break;
            case com.kptrxfm.photo.maker.R.id.imageViewRedoClick:
                stickerView.setFreHandDrawMode(true);
                stickerView.redo();
                seekBarLayout.setVisibility(View.INVISIBLE);
                break;
            case com.kptrxfm.photo.maker.R.id.imageViewChangeTexture:
                // The texture panel opens only while the bottom bar is showing. showViewTree
                // undoes the hideViewTree call made when the panel last closed.
                if (bottomBar.isShown()) {
                    showViewTree(textureContainer);
                    bottomBar.setVisibility(View.GONE);
                    textureLayout.setVisibility(View.VISIBLE);
                }
                break;
            case com.kptrxfm.photo.maker.R.id.imgViewDrawFreehand:
                // Entering freehand hides the other two bars and toggles the color picker, which
                // shows it when it is hidden.
                bottomBar.setVisibility(View.GONE);
                textureLayout.setVisibility(View.GONE);
                topBarFreeHand.setVisibility(View.VISIBLE);
                topBarFreeHand.startAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), com.kptrxfm.photo.maker.R.anim.bottom_to_up_anim));
                stickerView.setFreHandDrawMode(true);
                toggleColorPicker();
                break;
            case com.kptrxfm.photo.maker.R.id.imageViewBrushSize:
                stickerView.setFreHandDrawMode(true);
                // Toggles the size slider. INVISIBLE keeps its space in the layout, while GONE,
                // used when leaving freehand, gives the space up.
                if (!seekBarLayout.isShown()) {
                    seekBarLayout.setVisibility(View.VISIBLE);
                } else {
                    seekBarLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case com.kptrxfm.photo.maker.R.id.imageViewColorbtn:
                stickerView.setFreHandDrawMode(true);
                seekBarLayout.setVisibility(View.INVISIBLE);
                // Clears useSecondColor, which onCreate reads to choose between the color_1 and
                // color_2 preference keys.
                useSecondColor = false;
                toggleColorPicker();
                break;
            case com.kptrxfm.photo.maker.R.id.imageViewDoneClick:
                bottomBar.setVisibility(View.VISIBLE);
                stickerView.setFreHandDrawMode(false);
                seekBarLayout.setVisibility(View.GONE);
                if (topBarFreeHand.isShown()) {
                    topBarFreeHand.setVisibility(View.GONE);
                }
                break;
            case com.kptrxfm.photo.maker.R.id.imageViewTextureDone:
                // The container's children are hidden when the slide-down starts and the panel
                // itself when it ends, while the bottom bar comes back at once.
                if (textureLayout.isShown()) {
                    Animation mAnimation = AnimationUtils.loadAnimation(this
                                    .getApplicationContext(),
                            com.kptrxfm.photo.maker.R.anim.top_to_bottom_anim);
                    mAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            hideViewTree(textureContainer);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            textureLayout.setVisibility(View.GONE);

                        }
                    });
                    textureLayout.startAnimation(mAnimation);
                    bottomBar.setVisibility(View.VISIBLE);
                    stickerView.setFreHandDrawMode(false);
                }
                break;
            default:
                break;
        }

    }

    /**
     * The banner ad follows the activity lifecycle: it is destroyed before super.onDestroy, paused
     * before super.onPause and resumed after super.onResume.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
