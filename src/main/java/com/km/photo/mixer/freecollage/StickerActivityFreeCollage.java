/*
 * Builds a free-form collage in which photos, stickers, text images and freehand strokes sit on a
 * StickerViewFreeCollage board over a tiled texture. The board is then drawn into one bitmap and
 * passed to SaveCollageTask. onCreate wires the views and picks the texture, and after the board's
 * first layout it starts CollageLoadTask for any photos passed in the launching intent. Tool
 * buttons in onClick open the gallery, the sticker picker, the text art screen and the effects
 * screen under their own request codes, and onActivityResult adds or replaces board items from
 * what those screens return. A tap on a board item arrives in onItemSelected and opens a remove
 * dialog or a photo-options dialog, while onBackPressed closes the open panel one step at a time
 * before it clears temp files and finishes.
 */
package com.km.photo.mixer.freecollage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.kptrxfm.photo.maker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.drawonphotolib.ColorPicker;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.drawing.DrawingObject;
import com.km.drawonphotolib.drawing.PaintBrush;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photo.mixer.AppConstants;
import com.km.photo.mixer.EffectsActivity;
import com.km.photo.mixer.PhotoSticker;
import com.km.photo.mixer.SaveCollageTask;
import com.km.photo.mixer.TouchController;
import com.km.photo.mixer.autocollageservice.CollageLayoutGenerator;
import com.km.photo.mixer.freecollage.bean.RoundedImageView;
import com.km.photo.mixer.freecollage.bean.StickerResourceListener;
import com.km.photo.mixer.freecollage.stickers.BitmapSticker;
import com.km.photo.mixer.freecollage.sticker.CollageSticker;
import com.km.photo.mixer.freecollage.sticker.state.StickerState;
import com.km.photo.mixer.settings.color.ColorPreferences;
import com.km.photo.mixer.util.BitmapDecoder;
import com.km.textartlib.TextArtConstants;
import com.km.textartlib.TextArtLibActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Serves as the click listener for the tool buttons, the brush-style listener for the colour
 * picker, the board's tap listener and the sticker resource listener. Each of these roles is
 * handled by one of the callback methods below, and all of them run against the same stickerView.
 */
public class StickerActivityFreeCollage extends Activity implements View.OnClickListener, BrushStyleListener,
        StickerViewFreeCollage.OnTapListener, StickerResourceListener {

    /**
     * brushSize holds the seek bar value after it is clamped to at least 10. textureId is the
     * drawable id of the current board texture, and it is also sent to the text art screen.
     */
    private int brushSize, textureId;
    /**
     * Display size from getDisplaySize. It sizes the tiled texture, feeds CollageLayoutGenerator
     * and bounds the random placement in replaceLastSticker.
     */
    private Point screenSize;
    private StickerViewFreeCollage stickerView;
    private LinearLayout textureContainer, brushSizeLayout;
    private SeekBar brushSizeSeekBar;
    private LinearLayout bottomBar;
    private View textureOption, freeHandTopBar;
    private String title;
    private RelativeLayout drawingScreen;
    private ImageView toolsDialogButton;
    private boolean useSecondColor;
    private View colorPickerView;
    /**
     * These brush values are copied from the last brush chosen in onBrushSelected and exist only
     * to fill brushProps.
     */
    private int brushWidth, brushType, brushMode;
    private int brushColor, brushAlpha;
    private DrawingObject drawingObject;
    /**
     * Handed to every new ColorPicker so it opens with the last brush's colour, alpha, width, type
     * and mode. It stays null until onBrushSelected has run once.
     */
    private BrushSettings brushProps;
    public ColorPicker colorPicker;
    /**
     * Shown while loadSelectedImages decodes sticker files. Photo loading uses progressDialog
     * instead.
     */
    private ProgressDialog waitDialog;
    private RelativeLayout colorContainer;
    /**
     * Photo paths from the launching intent or from the gallery result. CollageLoadTask reads them
     * on its worker thread, and onBackPressed clears them.
     */
    ArrayList<String> selectedImagePaths;
    private ProgressDialog progressDialog = null;
    private Context context;
    /**
     * The board item last tapped. It is kept so that request 200 can find the same sticker again
     * once EffectsActivity returns.
     */
    private Object selectedObject;
    /**
     * Created in onCreate when the directory is missing.
     */
    private static File saveDir;
    private RelativeLayout hintLayout;
    AdView adView = null;
    /**
     * Output file of the pending filter run. It is set just before EffectsActivity starts, then
     * read and reset to null by request 200.
     */
    String savedImagePath;
    /**
     * Layout index from the intent extra "index", or -1 for free placement. CollageLoadTask sets
     * it back to -1 after one layout load.
     */
    private int collageIndex;
    private ProgressDialog savingDialog;
    /** The board's photo limit: the gallery opens only while it holds fewer photos. */
    public static final int MAX_PHOTOS = 15;


    /**
     * Returns one element of values chosen uniformly at random. For an empty array,
     * Random.nextInt(0) throws IllegalArgumentException.
     */
    public static int pickRandom(int[] values) {
        final int i = new Random().nextInt(values.length);
        return values[i];
    }

    /**
     * A photo of a layout ("arrayImage" with an "index"): centred on its generated point, scaled
     * to the screen and tilted at random. The auto collage lays out its photos with it too.
     */
    public static BitmapSticker layoutSticker(Bitmap output, Point position, Point screenSize, Resources r) {
        BitmapSticker sticker = new BitmapSticker(output, r);
        sticker.setFreeMode(true);
        // Each scale is the factor that would make the bitmap half the screen wide or a third of
        // the screen tall. The divisions are integer divisions done before the float cast, so a
        // screen 1081 wide gives 540.
        float scaleX = (float) (screenSize.x / 2) / output.getWidth();
        float scaleY = (float) (screenSize.y / 3) / output.getHeight();
        float minScale = scaleX < scaleY ? scaleX : scaleY;
        float scale = scaleX;
        // Picks the width-based scale when the scaled height fits in a third of the screen.
        // Otherwise it takes the height-based scale when the scaled width fits in a third of the
        // width, and the smaller scale in all other cases. For 1080x1920 and a 540x960 bitmap:
        // scaleX 1.0 gives a height of 960, which is more than 640; scaleY 0.667 gives a width of
        // 360, which is at most 360, so the scale is 0.667.
        if (!(output.getHeight() * scaleX <= screenSize.y / 3)) {
            if (output.getWidth() * scaleY <= screenSize.x / 3) {
                scale = scaleY;
            } else {
                scale = minScale;
            }
        }
        // The top-left corner is shifted by half the unscaled bitmap size so the bitmap's centre
        // lands on the generated point. A 540x960 bitmap at (300, 500) is placed at (30, 20).
        int loc[] = {position.x - output.getWidth() / 2,
                position.y - output.getHeight() / 2};
        sticker.placeAt(loc[0], loc[1]);
        // random tilt of up to 80 degrees either way
        float angle = new Random().nextInt(80);
        if (!new Random().nextBoolean()) {
            angle = -angle;
        }
        // Rescales about the sticker's current centre. The angle is passed divided by 360, so a
        // tilt of 45 becomes 0.125.
        sticker.setPosition(sticker.getCenterX(), sticker.getCenterY(), scale, scale,
                angle * 1.0F / 360.0F);
        return sticker;
    }

    /**
     * Returns the display size, falling back to the older width/height getters.
     */
    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(Display display) {
        // getSize fills the Point in place. When the platform lacks that method, the
        // NoSuchMethodError is caught and the older width and height getters are used.
        Point size = new Point();

        try {
            display.getSize(size);
        } catch (NoSuchMethodError e) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

        return size;
    }

    /**
     * Recurses depth-first and sets GONE on every descendant, then on the root itself.
     */
    private void hideViewTree(View root) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = group.getChildAt(i);
                hideViewTree(child);
            }
        }
        root.setVisibility(View.GONE);
    }

    /**
     * Decodes the whole file at full size, adds it to the board and asks placeImage to centre it.
     * If decoding returns null, the board is left unchanged.
     */
    private void addStickerFromFile(String filePath) {
        Bitmap resource = BitmapFactory.decodeFile(filePath);
        if (resource != null) {
            BitmapSticker sticker = new BitmapSticker(resource, getResources());
            stickerView.addImage(sticker);
            // The location centres the bitmap on the board. A 1080x1500 board and a 400x200 bitmap
            // give (340, 650).
            int imageX = (stickerView.getWidth() / 2) - resource.getWidth() / 2;
            int imageY = (stickerView.getHeight() / 2) - resource.getHeight() / 2;
            int loc[] = {imageX, imageY};

            stickerView.placeImage(StickerActivityFreeCollage.this, true, loc);
            stickerView.invalidate();
        }
    }

    /**
     * Rebuilds the top board item as a new CollageSticker with a new colour or name, and keeps its
     * file path, id and saved state. Arguments of 0 or null keep the old colour or name, and
     * nothing happens unless the last item is a CollageSticker.
     */
    private void replaceLastSticker(String path, int color) {
        Random rnd = new Random();
        int boardWidth = screenSize.x;
        int boardHeight = screenSize.y;
        int xMarginPadding = (int) (screenSize.x * .25);
        int yMarginPadding = (int) (screenSize.y * .25);
        // The random spot starts a quarter of the way into the screen. For a width of 1080 the
        // margin is 270, nextInt(710) gives 0 to 709, and locX falls between 270 and 979. nextInt
        // needs a positive bound, which holds only when the width is more than about 134 px.
        int locX = xMarginPadding
                + rnd.nextInt(boardWidth - xMarginPadding - 100);
        int locY = yMarginPadding
                + rnd.nextInt(boardHeight - yMarginPadding - 100);
        Resources resources = getResources();
        if (stickerView.getImages().size() > 0) {
            Object lastSticker = stickerView.getImages().get(stickerView.getImages().size() - 1);
            if (lastSticker instanceof CollageSticker) {
                if (color == 0)
                    color = ((CollageSticker) lastSticker).getColor();
                if (path == null)
                    path = ((CollageSticker) lastSticker).getStickerName();
                String stickerPath = ((CollageSticker) lastSticker).getPath();
                String hexColor = toHexColor(color);
                int stickerId = ((CollageSticker) lastSticker).getStickerId();
                StickerState state = ((CollageSticker) lastSticker).getState();
                // The old item is removed before the new one is added, so the replacement takes
                // the last slot again and is still the top item for the next call.
                stickerView.getImages().remove(lastSticker);
                lastSticker = new CollageSticker(stickerPath, path, stickerId, color, hexColor, resources, getBaseContext());
                ((CollageSticker) lastSticker).setFreeMode(true);
                ((CollageSticker) lastSticker).setSelected(true);
                stickerView.addImage(lastSticker);
                // A 100x50 box whose bottom edge sits at the random point is the target area
                // fitImage fits the new sticker into.
                RectF bounds = new RectF(locX, locY - 50, locX + 100, locY);
                stickerView.fitImage(StickerActivityFreeCollage.this, bounds);
                // The saved state is applied after fitImage, so it is set last over whatever
                // placement fitImage chose.
                if (state != null) {
                    ((CollageSticker) lastSticker).setState(state);
                }
                stickerView.invalidate();
            }
        }
    }

    ////////////////////////////////// load selected images
    private void loadSelectedImages(final ArrayList<String> selectedFiles) {
        // Decodes each path off the UI thread and adds each bitmap to the board as a BitmapSticker
        // centred on it. The wait dialog stays up until the task's post-execute step.
        waitDialog = new ProgressDialog(this);
        waitDialog.setTitle("Please wait!");
        waitDialog.setMessage("Loading..");
        waitDialog.show();

        AsyncTask<Void, Void, Void> backgroundTask = new AsyncTask<Void, Void, Void>() {
            protected Void buildCollage(Void... none) {
                if (selectedFiles != null) {
                    for (int index = 0; index < selectedFiles.size(); index++) {
                        // loadImageSync blocks, which is why it runs only on the task's worker
                        // thread. A null result skips that path and moves on to the next one.
                        final Bitmap resource = ImageLoader.getInstance().loadImageSync(selectedFiles.get(index));
                        if (resource != null) {
                            final BitmapSticker sticker = new BitmapSticker(resource, getResources());
                            // The board is changed on the UI thread, which draws it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stickerView.addImage(sticker);
                                    // The board size is read on the UI thread, where the view has
                                    // been laid out, so the centring uses its real width and
                                    // height.
                                    int imageX = (stickerView.getWidth() / 2) - resource.getWidth() / 2;
                                    int imageY = (stickerView.getHeight() / 2) - resource.getHeight() / 2;
                                    int loc[] = {imageX, imageY};

                                    stickerView.placeImage(StickerActivityFreeCollage.this, true, loc);
                                }
                            });
                        }
                    }
                }
                return null;
            }

            // Runs on the UI thread through onPostExecute. It closes the dialog and redraws once
            // for the whole batch.
            protected void showResult(Void result) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                stickerView.invalidate();
                super.onPostExecute(result);
            }

            @Override
            protected Void doInBackground(Void... params) {
                return buildCollage(params);
            }

            @Override
            protected void onPostExecute(Void result) {
                showResult(result);
            }
        };
        backgroundTask.execute();
    }

    /**
     * Renders the board at its on-screen size into a new ARGB_8888 bitmap. If that allocation
     * throws OutOfMemoryError, it shows a toast and returns null, which the save button reports
     * with a second toast.
     */
    private Bitmap createCollageBitmap() {
        Bitmap canvasBitmap;
        try {
            canvasBitmap = Bitmap.createBitmap(stickerView.getWidth(),
                    stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Toast.makeText(this,
                    "Unable to save Collage. Please Check Disk Space.", Toast.LENGTH_LONG).show();
            return null;
        }
        Canvas canvas = new Canvas(canvasBitmap);
        // draw paints the view itself, texture and stickers included, onto the off-screen canvas
        // instead of the screen.
        stickerView.draw(canvas);
        return canvasBitmap;

    }

    /**
     * The same depth-first walk as hideViewTree, setting VISIBLE on every descendant and then on
     * the root.
     */
    private void showViewTree(View root) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = group.getChildAt(i);
                showViewTree(child);
            }
        }
        root.setVisibility(View.VISIBLE);
    }

    /**
     * A yes/no dialog. Yes removes the given item from the board, and either button dismisses the
     * dialog.
     */
    private void showRemoveDialog(final Object selectedImage, final TouchController.TouchPoint touchPoint) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_remove, null, false);
        dialogBuilder.setView(dialogLayout);
        Button okButton = (Button) dialogLayout.findViewById(com.kptrxfm.photo.maker.R.id.buttonDialogYes);
        Button cancelButton = (Button) dialogLayout.findViewById(com.kptrxfm.photo.maker.R.id.buttonDialogNo);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerView.removeImage(selectedImage);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Formats the colour as eight uppercase hex digits in ARGB order. The mask leaves an int
     * unchanged, and %X prints negative ints as their two's-complement bits, so Color.RED
     * (0xFFFF0000) gives "#FFFF0000".
     */
    private String toHexColor(int color) {
        int argb = color & 0xFFFFFFFF;
        return String.format("#%08X", argb);
    }

    /**
     * Adds one round thumbnail per entry in AppConstants.TEXTURES to textureContainer. A click on
     * a thumbnail retiles the board with that texture.
     */
    private void addTextureOptions() {
        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < AppConstants.TEXTURES.length; i++) {
            RelativeLayout frame = (RelativeLayout) inflator.inflate(R.layout.texture_item, null);
            // The view id stores the index with an offset of 1000, and the click handler subtracts
            // it again, so the tile with id 1002 selects TEXTURES[2].
            frame.setId(1000 + i);
            frame.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int id = AppConstants.TEXTURES[v.getId() - 1000];
                    // The chosen texture id is remembered so the text art screen is opened with
                    // the same texture (EXTRA_TEXTURE).
                    textureId = id;
                    // A null bitmap means the tiling ran out of memory. The board then keeps its
                    // previous texture.
                    Bitmap textureBitmap = loadTextureBitmap(id);
                    if (textureBitmap != null) {
                        stickerView.setTexture(textureBitmap);
                        stickerView.invalidate();
                    }

                }
            });
            RoundedImageView imageView = (RoundedImageView) frame
                    .findViewById(com.kptrxfm.photo.maker.R.id.circularImageView);
            imageView.setImageResource(AppConstants.TEXTURES[i]);
            textureContainer.addView(frame);

        }
    }

    /**
     * Options for a tapped photo: delete, filter or cancel. The change-photo row is hidden, and
     * because the dialog cannot be cancelled, only these three buttons close it.
     */
    private void showPhotoOptionsDialog(final Object selectedObject, TouchController.TouchPoint touchPoint) {
        final Dialog photoOptionsDialog = new Dialog(StickerActivityFreeCollage.this);
        photoOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        photoOptionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        photoOptionsDialog.setCancelable(false);
        photoOptionsDialog.setContentView(R.layout.dialog_photo_options);

        ImageView buttonDeletePhoto = (ImageView) photoOptionsDialog
                .findViewById(com.kptrxfm.photo.maker.R.id.imageViewDeletePhoto);
        LinearLayout layoutChangePhoto = (LinearLayout) photoOptionsDialog
                .findViewById(com.kptrxfm.photo.maker.R.id.layoutChangePhoto);
        layoutChangePhoto.setVisibility(View.GONE);
        ImageView applyFilter = (ImageView) photoOptionsDialog
                .findViewById(com.kptrxfm.photo.maker.R.id.imageViewFilterPhoto);
        ImageView cancelButton = (ImageView) photoOptionsDialog
                .findViewById(com.kptrxfm.photo.maker.R.id.imageViewCancel);

        photoOptionsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        photoOptionsDialog.show();
        buttonDeletePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stickerView.removeImage(selectedObject);
                photoOptionsDialog.dismiss();
            }
        });


        applyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped object is kept in the field so that request 200 can find the same
                // sticker in the board list once the effects screen returns.
                StickerActivityFreeCollage.this.selectedObject = selectedObject;
                // The output file name is the current time in milliseconds, so each filter run
                // writes a new file under TEMP_PATH.
                File file = new File(AppConstants.TEMP_PATH + System.currentTimeMillis() + ".jpeg");

                savedImagePath = file.getAbsolutePath();


                // The tapped photo's own file, not its on-screen bitmap, is what EffectsActivity
                // reads as input.
                String photoPath = ((PhotoSticker) selectedObject).getPath();

                Intent i = new Intent();
                i.putExtra("inputpath", photoPath);
                i.putExtra("savepath", savedImagePath);
                i.setClass(StickerActivityFreeCollage.this, EffectsActivity.class);

                // The effect result is written only to savepath and not to the gallery, so request
                // 200 can decode it from savedImagePath.
                i.putExtra(AppConstants.EXTRA_SAVE_TO_GALLERY, false);

                startActivityForResult(i, 200);
                photoOptionsDialog.dismiss();

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                photoOptionsDialog.dismiss();

            }
        });

    }

    /**
     * Requests a collection before allocating the full-screen texture, which for a large display
     * runs to several megabytes.
     */
    protected Bitmap loadTextureBitmap(int drawableId) {
        System.gc();
        try {
            // screenSize must be set before this runs. onCreate assigns it just before the first call.
            // On OutOfMemoryError this shows a toast and returns null, and the callers keep the
            // previous texture.
            return tileTexture(getResources(), drawableId, screenSize.x, screenSize.y);
        } catch (OutOfMemoryError e) {
            Toast.makeText(
                    context,
                    getString(com.kptrxfm.photo.maker.R.string.msg_while_texture_change),
                    Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * One width x height ARGB_8888 bitmap with the drawable tiled across it. For 1080x1920 that is
     * about 8.3 MB, 4 bytes per pixel. The auto collage draws its board on it too.
     */
    public static Bitmap tileTexture(Resources resources, int drawableId, int width, int height) {
        Rect bounds = new Rect(0, 0, width, height);
        BitmapDrawable wallpaperDrawable = (BitmapDrawable) resources.getDrawable(drawableId);
        wallpaperDrawable
                .setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Bitmap texture = Bitmap.createBitmap(bounds.width(), bounds.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(texture);
        wallpaperDrawable.setBounds(bounds);
        wallpaperDrawable.draw(canvas);
        return texture;
    }

    /**
     * Toggles the colour picker panel inside colorRelative. A new ColorPicker is built only when
     * none exists or the current one is hidden, so each opening picks up the stored colour
     * preference and the latest brushProps.
     */
    public void showColorPicker() {
        if (colorPicker == null || !colorPicker.isShowing()) {
            colorPicker = new ColorPicker(StickerActivityFreeCollage.this,
                    ColorPreferences.getColor(StickerActivityFreeCollage.this), true, new ColorPicker.OnColorPickedListener() {
                @Override
                public void onCancel(ColorPicker picker) {
                    colorContainer.setClickable(false);

                }

                @Override
                public void onColorSelected(ColorPicker picker, int color) {
                    // The chosen colour is stored in ColorPreferences. The next picker and the
                    // default brush built after the board's first layout both read it from there.
                    ColorPreferences.setColor(StickerActivityFreeCollage.this, color);
                    colorContainer.setClickable(false);
                }
            },

                    StickerActivityFreeCollage.this, brushProps);
        }
        // A picker that is showing is hidden and its view detached. Otherwise its view is attached
        // to the container and shown, and the container is made clickable while the panel is open.
        if (colorPicker.isShowing()) {
            colorContainer.removeView(colorPickerView);
            colorPicker.hide();
        } else {

            colorPickerView = colorPicker.getView();
            colorContainer = (RelativeLayout) findViewById(com.kptrxfm.photo.maker.R.id.colorRelative);
            colorContainer.setClickable(true);
            colorContainer.addView(colorPickerView);

            colorPicker.show();

        }

    }

    /**
     * Deletes children first and the directory last, because File.delete removes a directory only
     * once it is empty.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Makes the chosen brush the board's drawing object and copies its colour, alpha, width, type
     * and mode into a fresh BrushSettings. The next ColorPicker opens with those settings. A null
     * brush changes nothing except the container's clickable flag.
     */
    @Override
    public void onBrushSelected(Object drawingObject) {
        if (drawingObject != null) {
            stickerView.setDrawingObject(drawingObject);
            this.drawingObject = (DrawingObject) drawingObject;
            brushColor = this.drawingObject.getColor();
            brushAlpha = this.drawingObject.getAlpha();
            brushWidth = (int) this.drawingObject.getStrokeWidth();
            brushType = this.drawingObject.getBrushType();
            brushMode = this.drawingObject.getBrushMode();
            brushProps = new BrushSettings();
            brushProps.setColor(brushColor);
            brushProps.setAlpha(brushAlpha);
            brushProps.setStrokeWidth(brushWidth);
            brushProps.setBrushType(brushType);
            brushProps.setBrushMode(brushMode);
        }
        colorContainer.setClickable(false);
    }

    /**
     * Records the tap even when it is null. A non-null item hides the bottom bar, if it is shown,
     * before a dialog opens over the board.
     */
    @Override
    public void onItemSelected(Object selectedObject, TouchController.TouchPoint touchPoint) {
        this.selectedObject = selectedObject;
        if (selectedObject != null) {
            if (bottomBar.isShown()) {
                bottomBar.setVisibility(View.GONE);

                bottomBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        com.kptrxfm.photo.maker.R.anim.top_to_bottom_anim));
            }
            // A BitmapSticker, such as a sticker or text image, only gets the remove dialog. Every
            // other item gets the photo options, which include filtering.
            if (this.selectedObject instanceof BitmapSticker) {
                showRemoveDialog(this.selectedObject, touchPoint);
            } else {
                showPhotoOptionsDialog(this.selectedObject, touchPoint);
            }
        }
    }

    /**
     * Decodes the resource at full size, adds it to the board and centres it in the same way as
     * addStickerFromFile. A null decode leaves the board unchanged.
     */
    @Override
    public void loadStickerFromResource(int id) {

        Bitmap resource = BitmapFactory.decodeResource(getResources(), id);
        if (resource != null) {
            BitmapSticker sticker = new BitmapSticker(resource, getResources());
            stickerView.addImage(sticker);
            int imageX = (stickerView.getWidth() / 2) - resource.getWidth() / 2;
            int imageY = (stickerView.getHeight() / 2) - resource.getHeight() / 2;
            int loc[] = {imageX, imageY};
            stickerView.placeImage(StickerActivityFreeCollage.this, true, loc);
            stickerView.invalidate();
        }

    }

    /**
     * Handles each child screen by request code: 100 for the gallery, 200 for effects,
     * REQUEST_STICKER for stickers and REQUEST_TEXT_ART for text art. Any exception is printed and
     * ignored, so a bad result leaves the board as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {

                    case 100:

                        // The list is replaced at once by the gallery's "arrayImage" extra, so the
                        // size logged next is that of the empty list.
                        selectedImagePaths = new ArrayList<>();

                        /** Getting the list of selected image path list after closing the GalleryMultiSelectionActivity */
                        if (resultCode == RESULT_OK && data != null) {
                            Log.e("Image List Size",""+selectedImagePaths.size());
                            selectedImagePaths = data.getStringArrayListExtra("arrayImage");
                            if (selectedImagePaths != null) {
                                // The task uses collageIndex as it stands. After a layout load, or
                                // without an intent index, it is -1, and the new photos are placed
                                // freely.
                                new CollageLoadTask().execute();
                            }
                        }
                        break;

                    case 200:

                        // The flag defaults to true when the result has no extras and only affects
                        // the log below. The board is updated from savedImagePath in either case.
                        boolean isFilterDone = true;
                        // check is bitmap Changed
                        if (data != null) {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                isFilterDone = extras.getBoolean("bitmapchanged");
                            }
                        }

                        if (!isFilterDone) {
                            Log.w("Test", "User did not modify the image, but just clicked on 'Done' button");
                        }
                        // The filtered file is decoded through BitmapDecoder with a 300x300
                        // request, not at full size.
                        Bitmap bmpEffect = BitmapDecoder.decodeFile(this, savedImagePath, 300, 300);
                        List<Object> list = stickerView.getImages();
                        // The item is matched with equals against the object tapped before the
                        // filter opened. The first match gets the new bitmap and path, and the
                        // loop stops.
                        for (Object obj : list) {
                            if (obj.equals(selectedObject)) {
                                ((PhotoSticker) obj).setBitmap(bmpEffect);
                                ((PhotoSticker) obj).setPath(savedImagePath);
                                ((PhotoSticker) obj).setFreeMode(true);
                                break;
                            }
                        }
                        stickerView.invalidate();
                        // Cleared so that a later result cannot reuse this file path.
                        savedImagePath = null;
                        break;

                    case REQUEST_STICKER://result of the sticker

                        /** Getting the list of selected sticker paths after closing the StickerCategoryActivity */

                        ArrayList<String> result = data.getStringArrayListExtra("StickerpathList");
                        if (result != null) {
                            loadSelectedImages(result);
                        }

                        break;

                    case REQUEST_TEXT_ART://Result of text Art

                        // The text art screen returns its rendered text as an image file, which is
                        // added as a centred BitmapSticker.
                        if (resultCode == RESULT_OK && data != null) {
                            String path = data.getStringExtra("textimgurl");
                            if (path != null) {
                                addStickerFromFile(path);
                            }
                        }
                        toolsDialogButton.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                // A cancelled or failed child screen returns RESULT_CANCELED from this activity
                // too.
                setResult(RESULT_CANCELED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // When the picker is open, this press also closes it, and the panel checks below still run
        // in the same press.
        if (colorPicker != null && colorPicker.isShowing()) {

            colorContainer.setClickable(false);

            colorContainer.removeView(colorPickerView);
            colorPicker.hide();
        } else {

            if (colorPicker != null)
                colorPicker.close();

        }

        stickerView.setFreHandDrawMode(false);
        stickerView.setFreHandDrawMode(false);

        if (freeHandTopBar.isShown()) {
            freeHandTopBar.setVisibility(View.GONE);

            freeHandTopBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                    com.kptrxfm.photo.maker.R.anim.top_to_bottom_anim));
            toolsDialogButton.setVisibility(View.VISIBLE);
        } else {
            // The panel is set GONE only when the animation ends, so the slide-out can still be
            // seen.
            if (textureOption.isShown()) {
                Animation disappear = AnimationUtils.loadAnimation(getApplicationContext(),
                        com.kptrxfm.photo.maker.R.anim.top_to_bottom_anim);
                disappear.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        textureOption.setVisibility(View.GONE);
                    }
                });
                textureOption.startAnimation(disappear);
                toolsDialogButton.setVisibility(View.VISIBLE);
            } else {
                // The exit path deletes everything under TEMP_PATH, including filter outputs,
                // releases the board's images, clears the image loader's memory and disk caches
                // and stops it, and then finishes.
                if (!bottomBar.isShown()) {
                    if (com.app.ads.AdManager.isFullAdLoaded(getApplication())) {
                        com.app.ads.AdManager.showFullAd();
                    }

                    deleteRecursive(new File(AppConstants.TEMP_PATH));
                    stickerView.releaseResources();
                    ImageLoader.getInstance().clearMemoryCache();
                    ImageLoader.getInstance().clearDiskCache();
                    ImageLoader.getInstance().stop();
                    System.gc();
                    finish();
                } else {

                    bottomBar.setVisibility(View.GONE);

                    bottomBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                            com.kptrxfm.photo.maker.R.anim.top_to_bottom_anim));
                    toolsDialogButton.setVisibility(View.VISIBLE);
                }
            }
        }
        // The photo list is emptied on every back press, so a board layout cannot start again from
        // the old paths.
        if(selectedImagePaths!=null && selectedImagePaths.size()>0)
        {
            selectedImagePaths.clear();
            selectedImagePaths=null;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Opens the texture panel and makes every thumbnail visible again, since texture-done
            // hides them all when it slides out.
            case com.kptrxfm.photo.maker.R.id.imageViewTexture:
                bottomBar.setVisibility(View.GONE);
                toolsDialogButton.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);
                freeHandTopBar.setVisibility(View.GONE);
                textureOption.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        com.kptrxfm.photo.maker.R.anim.bottom_to_up_anim));
                textureOption.setVisibility(View.VISIBLE);
                showViewTree(textureContainer);
                break;
            // Leaves freehand mode and hides the brush size bar and the freehand bar.
            case com.kptrxfm.photo.maker.R.id.imageViewDoneClick:
                toolsDialogButton.setVisibility(View.VISIBLE);
                stickerView.setFreHandDrawMode(false);
                brushSizeLayout.setVisibility(View.INVISIBLE);
                if (freeHandTopBar.isShown()) {
                    freeHandTopBar.setVisibility(View.GONE);
                }
                break;
            // Redo and undo switch freehand mode on first, so the board's stroke history is what
            // they act on.
            case com.kptrxfm.photo.maker.R.id.imageViewRedoClick:
                stickerView.setFreHandDrawMode(true);
                stickerView.redo();
                brushSizeLayout.setVisibility(View.INVISIBLE);
                break;
            case com.kptrxfm.photo.maker.R.id.imageViewUndoClick:
                stickerView.setFreHandDrawMode(true);
                stickerView.undo();
                brushSizeLayout.setVisibility(View.INVISIBLE);
                break;
            // Toggles the brush size bar between VISIBLE and INVISIBLE, so the layout keeps its
            // space.
            case com.kptrxfm.photo.maker.R.id.imageViewBrushSize:
                stickerView.setFreHandDrawMode(true);
                if (brushSizeLayout.isShown()) {
                    brushSizeLayout.setVisibility(View.INVISIBLE);
                } else {
                    brushSizeLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Selects the first colour and toggles the picker.
            case com.kptrxfm.photo.maker.R.id.imageViewColorbtn:
                stickerView.setFreHandDrawMode(true);
                brushSizeLayout.setVisibility(View.INVISIBLE);
                useSecondColor = false;
                showColorPicker();
                break;
            // Hides the thumbnails when the slide-out starts and the panel when it ends. It acts
            // only while the panel is shown.
            case com.kptrxfm.photo.maker.R.id.imageViewTextureDone:
                if (textureOption.isShown()) {
                    Animation disappear = AnimationUtils.loadAnimation(getApplicationContext(),
                            com.kptrxfm.photo.maker.R.anim.top_to_bottom_anim);
                    disappear.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            hideViewTree(textureContainer);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            textureOption.setVisibility(View.GONE);
                        }
                    });
                    textureOption.startAnimation(disappear);
                    toolsDialogButton.setVisibility(View.VISIBLE);
                    stickerView.setFreHandDrawMode(false);
                }
                break;
            // Enters freehand mode with its top bar showing and opens the colour picker at once,
            // so a colour can be chosen before drawing.
            case com.kptrxfm.photo.maker.R.id.imageViewDrawFreehand:
                bottomBar.setVisibility(View.GONE);
                toolsDialogButton.setVisibility(View.GONE);
                textureOption.setVisibility(View.GONE);
                freeHandTopBar.setVisibility(View.VISIBLE);
                freeHandTopBar.startAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), com.kptrxfm.photo.maker.R.anim.bottom_to_up_anim));
                stickerView.setFreHandDrawMode(true);
                showColorPicker();
                break;
            case com.kptrxfm.photo.maker.R.id.imageViewAddText:
                bottomBar.setVisibility(View.GONE);
                toolsDialogButton.setVisibility(View.GONE);
                freeHandTopBar.setVisibility(View.GONE);
                textureOption.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);
                toolsDialogButton.setVisibility(View.VISIBLE);
                stickerView.setFreHandDrawMode(false);

                // Opens the text art screen with this app's drawables and the current texture id.
                // The rendered text comes back through REQUEST_TEXT_ART as a file path.
                intent = new Intent(StickerActivityFreeCollage.this, TextArtLibActivity.class);
                intent.putExtra(TextArtConstants.EXTRA_SHOW_TOP_BAR, false);
                intent.putExtra(TextArtConstants.EXTRA_BACK_BUTTON, R.drawable.ic_back);
                intent.putExtra(TextArtConstants.EXTRA_DONE_BUTTON, R.drawable.selector_done_sticker);
                intent.putExtra(TextArtConstants.EXTRA_TAB_SELECTED, R.drawable.tab_selectbackground_selected);
                intent.putExtra(TextArtConstants.EXTRA_TAB_BACKGROUND, R.drawable.tab_selectbackground_selected);
                intent.putExtra(TextArtConstants.EXTRA_SHOW_ADS, false);
                intent.putExtra(TextArtConstants.EXTRA_TEXTURE, textureId);
                intent.putExtra(TextArtConstants.EXTRA_USE_TEXTURE, false);
                intent.putExtra(TextArtConstants.EXTRA_SEEKBAR_THUMB, R.drawable.thumb_txtart);
                intent.putExtra(TextArtConstants.EXTRA_SEEKBAR_BACKGROUND, R.drawable.bg_seekbar1);
                intent.putExtra(TextArtConstants.EXTRA_BACKGROUND, R.drawable.bg_main);
                intent.putExtra(TextArtConstants.EXTRA_FONT_SIZE_BACKGROUND, R.drawable.bg_fontsize_txtart);
                intent.putExtra(TextArtConstants.EXTRA_INPUT_FIELD, R.drawable.inputtextfield);
                startActivityForResult(intent,REQUEST_TEXT_ART);
                break;
            // Counts only PhotoSticker items, so stickers and text do not count toward MAX_PHOTOS.
            // The count is taken before the pick, so with 14 photos a pick of up to 10 more is
            // still accepted.
            case com.kptrxfm.photo.maker.R.id.imageViewOpenImage:
                int picCount = 0;
                for (int i = 0; i < stickerView.getImages().size(); i++) {
                    if (stickerView.getImages().get(i) instanceof PhotoSticker) {
                        picCount++;
                    }
                }
                if (picCount < MAX_PHOTOS) {
                    toolsDialogButton.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.GONE);
                    intent = new Intent().setClass(this, GalleryMultiSelectionActivity.class);
                    intent.putExtra(GalleryConstants.EXTRA_TITLE,getString(R.string.multiselection_gallary_maximum_photo_title));
                    intent.putExtra(GalleryConstants.DONE_BUTTON_RES, com.kptrxfm.photo.maker.R.drawable.selector_done_btn_large);
                    intent.putExtra(GalleryConstants.EXTRA_MULTI_SELECT, true);
                    intent.putExtra(GalleryConstants.MAX_SELECTION,10);
                    intent.putExtra(GalleryConstants.EXTRA_SHOW_CAMERA,false);
                    startActivityForResult(intent,100);

                } else {
                    Toast toast = Toast.makeText(
                            context,
                            getString(com.kptrxfm.photo.maker.R.string.msg_onClick_add_photo_onFreeForm_img_limit),
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            // The sticker picker returns a list of paths under REQUEST_STICKER.
            case com.kptrxfm.photo.maker.R.id.imageViewSticker:
                bottomBar.setVisibility(View.GONE);
                toolsDialogButton.setVisibility(View.VISIBLE);
                stickerView.setFreHandDrawMode(false);
                textureOption.clearAnimation();
                textureOption.setVisibility(View.GONE);
                freeHandTopBar.setVisibility(View.GONE);

                intent = new Intent(StickerActivityFreeCollage.this, StickerCategoryActivity.class);
                intent.putExtra("back_button", com.kptrxfm.photo.maker.R.drawable.ic_backarrow);
                intent.putExtra("done_button", com.kptrxfm.photo.maker.R.drawable.selector_done_btn_large);
                intent.putExtra("top_bar", com.kptrxfm.photo.maker.R.drawable.bg_tab);
                startActivityForResult(intent,REQUEST_STICKER);
                break;
            // Saves only when the board reports content, and otherwise shows a hint toast.
            // Freehand mode is switched off before the board is drawn.
            case com.kptrxfm.photo.maker.R.id.imageViewSave:
                bottomBar.setVisibility(View.GONE);
                toolsDialogButton.setVisibility(View.VISIBLE);
                freeHandTopBar.setVisibility(View.GONE);
                textureOption.setVisibility(View.GONE);
                if (stickerView.hasContent()) {
                    stickerView.setFreHandDrawMode(false);
                    // isSaving is true only while the off-screen draw runs and is reset right
                    // after it.
                    stickerView.isSaving = true;
                    Bitmap collageBitmap = createCollageBitmap();
                    stickerView.isSaving = false;
                    if(collageBitmap!=null)
                    {
                        SaveCollageTask task = new SaveCollageTask(StickerActivityFreeCollage.this, collageBitmap);
                        task.execute();
                    }else
                    {
                        Toast toast=Toast.makeText(StickerActivityFreeCollage.this,com.kptrxfm.photo.maker.R.string.unable_to_save_collage_please_check_disk_space,Toast.LENGTH_LONG);
                        toast.show();
                    }



                } else {
                    Toast toast = Toast.makeText(
                            this,
                            getString(com.kptrxfm.photo.maker.R.string.toast_msg_save_clicked),
                            Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            default:
                break;
        }
    }

    public void onClickCloseHint(View view) {
        hintLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Request codes for the text art and sticker screens, matched in onActivityResult. The gallery
     * uses 100 and the effects screen uses 200.
     */
    private final int REQUEST_TEXT_ART=1100;
    private final int REQUEST_STICKER=1001;
    /**
     * Toggles the bottom tool bar, sliding it up when it appears and down when it hides.
     */
    public void onClickShowToolsDialog(View view) {
        if (bottomBar.isShown()) {
            bottomBar.setVisibility(View.GONE);

            bottomBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                    com.kptrxfm.photo.maker.R.anim.top_to_bottom_anim));
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                    com.kptrxfm.photo.maker.R.anim.bottom_to_up_anim));
        }

    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_collage);


        // load AdView
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        context = this;
        savingDialog = new ProgressDialog(this.context);
        savingDialog.setMessage(getString(com.kptrxfm.photo.maker.R.string.saving_image));
        savingDialog.setCancelable(false);
        drawingScreen = (RelativeLayout) findViewById(com.kptrxfm.photo.maker.R.id.parent_drawing_screen);

        // Hides any soft keyboard that is still attached to a focused view when the screen opens.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("titleKey");
        }
        saveDir = new File(AppConstants.SAVE_PATH);
        if (!saveDir.exists())
            saveDir.mkdirs();
        toolsDialogButton = (ImageView) findViewById(com.kptrxfm.photo.maker.R.id.imageViewShowToolSDialog);
        toolsDialogButton.setVisibility(View.VISIBLE);
        hintLayout = (RelativeLayout) findViewById(com.kptrxfm.photo.maker.R.id.relativeLayoutActivityStickerInfo);

        stickerView = (StickerViewFreeCollage) findViewById(com.kptrxfm.photo.maker.R.id.sticker);
        final ViewTreeObserver viewTreeObserver = drawingScreen.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so that it runs only once, on the first layout
                // pass.
                drawingScreen.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Default brush: width and size 15 in the stored colour, with the alpha of
                // Color.RED, which is 255 and so fully opaque.
                PaintBrush drawingObject = new PaintBrush();
                drawingObject.setColor(ColorPreferences.getColor(StickerActivityFreeCollage.this));
                drawingObject.setStrokeWidth(15.0F);
                drawingObject.setBrushSize(15.0F);
                drawingObject.setBrushType(BrushStyles.DEFAULT_BRUSH);
                drawingObject.setAlpha(Color.alpha(Color.RED));
                stickerView.setDrawingObject(drawingObject);
                stickerView.invalidate();
                // The load task starts only for a non-empty list, and only now: it decodes at the
                // board's size, which is 0 before the first layout. progressDialog is created in
                // onCreate because the task's onPreExecute shows it.
                if (selectedImagePaths != null && selectedImagePaths.size() > 0) {
                    new CollageLoadTask().execute();
                }
            }
        });
        stickerView.setOnTapListener(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // useSecondColor still has its default of false during onCreate, so the board draw colour
        // comes from "color_1", or WHITE when that is unset.
        if (useSecondColor) {
            replaceLastSticker(null, prefs.getInt("color_2", Color.WHITE));
        } else {
            int colorToUse = prefs.getInt("color_1", Color.WHITE);
            stickerView.setDrawColor(colorToUse);
        }
        brushSizeSeekBar = (SeekBar) findViewById(com.kptrxfm.photo.maker.R.id.seekbar_brushsize);
        // The bar runs from 0 to 50 and starts at 10.
        brushSizeSeekBar.setMax(50);
        brushSizeSeekBar.setProgress(10);
        brushSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Values below 10 are raised to 10, so the brush size stays between 10 and 50; a
                // progress of 4 gives 10.
                brushSize = progress < 10 ? 10 : progress;
                stickerView.setBrushSize(brushSize);
            }
        });
        textureOption = findViewById(com.kptrxfm.photo.maker.R.id.teture_option);
        textureContainer = (LinearLayout) findViewById(com.kptrxfm.photo.maker.R.id.containerTextures);
        // textureContainer is assigned on the previous line because addTextureOptions adds the
        // thumbnails to it.
        addTextureOptions();
        textureOption.setVisibility(View.GONE);

        bottomBar = (LinearLayout) findViewById(com.kptrxfm.photo.maker.R.id.layoutBottomBar);

        freeHandTopBar = findViewById(com.kptrxfm.photo.maker.R.id.layouttopBarFreeHand);
        brushSizeLayout = (LinearLayout) findViewById(com.kptrxfm.photo.maker.R.id.seekbar_layout);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        screenSize = getDisplaySize(display);
        // The intent extra "texture" picks the starting texture. When it is absent (-1), a random
        // entry of TEXTURES is used.
        textureId = getIntent().getIntExtra("texture", -1);
        if (textureId == -1) {
            textureId = pickRandom(AppConstants.TEXTURES);
        }
        Bitmap textureBitmap = loadTextureBitmap(textureId);
        if (textureBitmap != null) {
            stickerView.setTexture(textureBitmap);
            stickerView.invalidate();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(com.kptrxfm.photo.maker.R.string.please_wait);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(com.kptrxfm.photo.maker.R.string.creating_collage));
        // Read here but loaded later, when the layout callback runs after the board has a size.
        selectedImagePaths = getIntent().getStringArrayListExtra("arrayImage");
        collageIndex = getIntent().getIntExtra("index", -1);

        if (com.app.ads.AdManager.isFullAdLoaded(getApplication())) {
            com.app.ads.AdManager.showFullAd();
        }

    }


    /**
     * Turns selectedImagePaths into PhotoStickers, either placed freely or set out on a generated
     * layout when collageIndex is not -1. progressDialog stays up from onPreExecute to
     * onPostExecute. The result is 1 on success and 0 when an exception is caught.
     */
    class CollageLoadTask
            extends
            AsyncTask<Void, Void, Integer> {

        protected Integer buildCollage(Void... none) {
            if (selectedImagePaths != null) {
                try {

                    Resources r = getResources();
                    // Free mode: each photo is decoded at about the board's size and placed by
                    // fitImage with no target box.
                    if (collageIndex == -1) {
                        for (int i = 0; i < selectedImagePaths.size(); i++) {
                            Bitmap output = null;


                            if (i < selectedImagePaths.size())
                                output = BitmapDecoder.decodeSampledBitmap(context, stickerView.getWidth(),
                                        stickerView.getHeight(), true, null, selectedImagePaths.get(i));
                            // The first path that fails to decode ends the loop. Photos added
                            // before it stay on the board, and later paths are skipped.
                            if (output == null) {

                                int picCount = 0;
                                for (int z = 0; z < stickerView.getImages().size(); z++) {
                                    if (stickerView.getImages().get(z) instanceof PhotoSticker) {
                                        picCount++;

                                    }
                                }
                                // the removal limit is always zero, so no photo is removed below
                                picCount *= 0;

                                int counter = 0;
                                for (int j = 0; j < stickerView.getImages().size(); j++) {
                                    if (stickerView.getImages().get(j) instanceof PhotoSticker) {
                                        if (counter < picCount) {

                                            stickerView.releaseImage((PhotoSticker) stickerView
                                                    .getImages().get(j));
                                            stickerView.removeImage(stickerView.getImages().get(j));
                                            counter++;
                                        }
                                    }
                                }
                                System.gc();
                                break;
                            }
                            if (output != null) {
                                PhotoSticker sticker = new PhotoSticker(output, r);
                                // The file path is stored so the filter option can hand the
                                // original file to EffectsActivity.
                                sticker.setPath(selectedImagePaths.get(i));
                                sticker.setSelected(false);
                                sticker.setFreeMode(true);
                                stickerView.addImage(sticker);
                                stickerView.fitImage(getBaseContext(), null);
                            }
                        }
                    } else {
                        // Layout mode: one generated point per photo for this index, each decoded
                        // at about half the board's size and placed by layoutSticker.
                        List<Point> positions = CollageLayoutGenerator.getPositions(screenSize.x,
                                screenSize.y, selectedImagePaths.size(), collageIndex);
                        // Reset before the loop, so later gallery picks are placed freely instead
                        // of using this layout again.
                        collageIndex = -1;
                        for (int n = 0; n < selectedImagePaths.size(); n++) {
                            Bitmap output = null;
                            if (n < selectedImagePaths.size())
                                output = BitmapDecoder.decodeSampledBitmap(context, stickerView.getWidth() / 2,
                                        stickerView.getHeight() / 2, true, null, selectedImagePaths.get(n));
                            if (output != null) {
                                stickerView.addImage(layoutSticker(output, positions.get(n), screenSize, r));
                            }
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.v("ERROR", ex.toString());
                    // Any exception stops the load at once. Photos already added stay, and the
                    // caller shows the failure toast.
                    return 0;
                }
            }
            // A null path list also counts as success, with nothing added.
            return 1;
        }

        /**
         * Runs on the UI thread. It closes the dialog and then either shows the failure toast for
         * 0 or redraws the board for 1.
         */
        protected void showCollageResult(Integer result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result == 0) {
                Toast.makeText(StickerActivityFreeCollage.this, com.kptrxfm.photo.maker.R.string.unable_to_create_collage, Toast.LENGTH_SHORT).show();
            } else {
                Log.v("test", "onPostExecute");
                System.gc();
                stickerView.invalidate();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return buildCollage(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            showCollageResult(result);
        }

        @Override
        protected void onPreExecute() {
            // Uses the dialog built in onCreate, which is why that dialog has to exist before this
            // task can start.
            progressDialog.show();
        }
    }
    @Override
    public void onDestroy() {
        // The ad view follows the activity lifecycle: it is destroyed here, paused in onPause and
        // resumed in onResume.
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
