/*
 * Lets the user cut shaped transparent areas out of a background photo, fill each area with a
 * gallery photo, add text images and stickers, draw freehand, and save the result as a template or
 * as a finished collage. onCreate waits for the drawing board to be laid out, then initViews loads
 * the photo; each later edit rebuilds the background from the untouched originalBitmap. One area
 * is described by the same index in transparentAreas, areaShapes, areaRadii and areaSizes, and the
 * photo filling it sits at that index in stickerPaths. Touch, seek bar, shape and delete handlers
 * only set the flags needsRedraw, resizeMode and shapeChanged plus selectedTouch or touchInfo.
 * They then start RenderTask, which reads those flags to choose between adding a new area and
 * redrawing the existing ones.
 */
package com.km.photo.mixer.photocollagebuilder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ads.AdManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.drawonphotolib.ColorPicker;
import com.km.drawonphotolib.drawing.PaintBrush;
import com.km.drawonphotolib.drawing.DrawingObject;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photo.mixer.AppConstants;
import com.km.photo.mixer.PhotoSticker;
import com.km.photo.mixer.SaveCollageTask;
import com.km.photo.mixer.TouchController;
import com.km.photo.mixer.photocollagebuilder.db.AreaDatabase;
import com.km.photo.mixer.photocollagebuilder.utils.AreaPreferences;
import com.km.photo.mixer.photocollagebuilder.utils.TransparencyMaker;
import com.km.photo.mixer.photocollagebuilder.view.DrawView;
import com.km.photo.mixer.settings.color.ColorPreferences;
import com.km.photo.mixer.freecollage.stickers.BitmapSticker;
import com.km.photo.mixer.util.BitmapDecoder;
import com.km.photo.mixer.utils.ImageScaler;
import com.km.textartlib.TextArtConstants;
import com.km.textartlib.TextArtLibActivity;
import com.kptrxfm.photo.maker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * The activity is its own listener for its bottom-bar clicks, for brush choices from the colour
 * picker, and for touch and add-button callbacks from DrawView.
 */
public class EditScreen extends Activity implements View.OnClickListener, BrushStyleListener,
        DrawView.ObjectTouchListener, DrawView.ButtonClickListener {

    /**
     * Built lazily by openColorPicker. A new picker replaces any picker that is not showing, so
     * each one opens with the current colour and styleSettings.
     */
    public ColorPicker colorPicker;
    /**
     * Receives one row per template save in SaveTask, holding the file name, photo size, area
     * count and area coordinates.
     */
    AreaDatabase templateStore;
    /**
     * Set by the two save-dialog buttons just before the capture, and passed on to SaveTask.
     */
    private boolean saveAsTemplate;
    /**
     * Scratch centre coordinates written by RenderTask. After a new area is created they hold its
     * centre, and onPostExecute places the add icon there.
     */
    private int centerXInt;
    private int centerYInt;
    private SeekBar radiusSeekBar;
    /**
     * The object from the last onObjectTouched call. deleteArea and onDoneChangeClick remove it
     * from the board.
     */
    private Object touchedObject;
    /**
     * Chooses the RenderTask mode. True redraws the existing areas around selectedTouch, false
     * creates a new area at touchInfo.
     */
    private boolean needsRedraw = false;
    /**
     * Set in the background by RenderTask when it rejects a new area, and read and cleared in
     * onPostExecute to pick the toast.
     */
    private boolean tooCloseToScreen = false;
    private boolean tooCloseToArea = false;
    /**
     * Set by the seek bar. RenderTask resizes the selected area once and then clears it.
     */
    private boolean resizeMode = false;
    /**
     * Set true by the shape buttons and false by the seek bar. While true, RenderTask gives the
     * selected area the current shapeResId.
     */
    private boolean shapeChanged = false;
    int selectedIndex;
    /**
     * Area rectangles in board touch coordinates. Every add or remove here must be matched in
     * areaShapes, areaRadii and areaSizes at the same index, or the drawing loops in RenderTask
     * read the wrong values.
     */
    public final ArrayList<RectF> transparentAreas = new ArrayList<>();
    public final ArrayList<RectF> areaBounds = new ArrayList<>();
    public ArrayList<Integer> areaShapes = new ArrayList<>();
    /**
     * Photo path per filled area, by index. When its size equals the area count, every area holds
     * a photo; onTouchUp and the collage save test exactly that.
     */
    public ArrayList<String> stickerPaths = new ArrayList<>();
    /**
     * Inner part of each area's radius, 0.3 of it. areaSizes holds the outer 0.7, so the two add
     * back up to the radius that the seek bar is set to.
     */
    public ArrayList<Float> areaRadii = new ArrayList<>();
    public ArrayList<Float> areaSizes = new ArrayList<>();
    private String selectedPath;
    private int screenLong;
    private int screenShort;
    /**
     * Point of the last touch-up on empty board space. RenderTask centres a new area on it.
     */
    private TouchController.TouchPoint touchInfo;
    /**
     * Square computed by RenderTask. In create mode this same object is appended to
     * transparentAreas.
     */
    private RectF destRect;
    /**
     * The touch point moved to the centre of the touched area. Later handlers find the selected
     * area again by testing which area contains this point.
     */
    private TouchController.TouchPoint selectedTouch;
    private View shapeMenu;
    /**
     * True when the selected area already holds a photo sticker. It changes what deleteArea
     * removes and whether a resize places the photo again.
     */
    boolean isEditingImage = false;
    private boolean creatingTransparency = false;
    /**
     * Radius used when resizing. It starts at a sixth of the shorter board side and follows the
     * seek bar.
     */
    protected int shapeRadius;
    /**
     * Drawable id of the shape for new areas and for shape changes. It starts as the circle.
     */
    private int shapeResId;
    private ProgressDialog savingDialog;
    private DrawView drawView;
    private TextView saveView;
    private TextView addTextView;
    private TextView addStickersView;
    private TextView drawOnImageView;
    private View bottomBar;
    private View freeHandBar;
    private ProgressDialog loadingDialog;
    /**
     * Add-icon index reported by DrawView. It is passed to removeAddIcon once a photo is placed or
     * its area deleted.
     */
    private int pendingIndex;
    private ProgressDialog loadingDialogPhoto;
    private ImageLoader imageLoader;
    /**
     * Reused Point. RenderTask overwrites x and y with the new area's centre before handing it to
     * DrawView.addIcon.
     */
    private Point iconPoint;
    private Bitmap photoBitmap;
    /**
     * Mutable copy of the photo with no areas cut out. Every RenderTask starts from a fresh copy
     * of it and cuts all current areas again, so a deleted or shrunk area shows the photo once
     * more.
     */
    private Bitmap originalBitmap;
    private RelativeLayout infoPanel;
    /**
     * Handed to each new ColorPicker. It stays null until a brush is chosen in onBrushSelected.
     */
    private BrushSettings styleSettings;
    private DrawingObject drawingParams;
    private RelativeLayout colorContainer;
    private View colorView;
    private int drawingColor;
    private int drawingSize;
    private int brushMode;
    private int drawingAlpha;
    private int brushType;
    /**
     * Request codes must differ from each other and from the gallery's 11 so that onActivityResult
     * can tell the results apart. They are constant int fields, so the switch there can use them
     * as case labels.
     */
    private final int textRequestCode = 1100;
    /**
     * Texture id picked at random in onCreate and passed to the text-art screen.
     */
    int randomStyleId;
    private final int stickerRequestCode = 1001;

    /**
     * Decodes a drawable as RGB_565, which has no alpha and takes two bytes per pixel. With scale
     * false the density scaling is skipped, so the bitmap keeps its pixel size. Any decode
     * exception yields null.
     */
    private Bitmap loadResourceBitmap(int resId, boolean scale) {
            Bitmap bitmap = null;
        try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (scale)
                options.inScaled = true;
            else
                options.inScaled = false;
                bitmap = BitmapFactory.decodeResource(getResources(), resId, options);
        }
        catch (Exception e) {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Finds the bounding box of every pixel whose ARGB int is not exactly 0 and crops to it,
     * scanning column by column with one getPixel call per pixel. A pixel with alpha 0 but
     * non-zero colour bits still counts as visible.
     */
    private Bitmap trimTransparent(Bitmap srcBmp) {

        int top = srcBmp.getHeight(), bottom = 0, left = srcBmp.getWidth(), right = 0;

        int pixel;
        for (int x = 0; x < srcBmp.getWidth(); x++) {
            for (int y = 0; y < srcBmp.getHeight(); y++) {
                pixel = srcBmp.getPixel(x, y);
                if (pixel != Color.TRANSPARENT) {
                    if (top > y)
                        top = y;
                    if (bottom < y)
                        bottom = y;
                    if (left > x)
                        left = x;
                    if (right < x)
                        right = x;
                }
            }
        }

        // Bounds are inclusive, hence the +1. For example, visible pixels from x 10 to 89 and y 5
        // to 74 give a crop 80 wide and 70 high.
        final int width = right - left + 1, height = bottom - top + 1;

        // On a fully transparent bitmap, top stays at the height and bottom at 0, so height is
        // not positive. In that case the source is returned unchanged.
        if (width > 0 && height > 0)// Check for a non transparent bitmap.
            return Bitmap.createBitmap(srcBmp, left, top, width, height);
        else
            return srcBmp;
    }

    /**
     * Display.getSize is missing on old platform levels, where the call throws NoSuchMethodError.
     * The deprecated getWidth and getHeight serve as the fallback.
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        }
        catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    private void updateScreenSize(View board) {
        // The photo is fitted to the board, the space between the bars, so that it shows whole:
        // screenLong holds the board's width and screenShort its height. Both are passed as the
        // width and height pair in the loading and scaling calls.
        this.screenLong = board.getWidth();
        this.screenShort = board.getHeight();
    }

    /**
     * SaveTask takes over the bitmap and recycles it once written, so the caller must not use it
     * afterwards.
     */
    private void saveImage(Bitmap finalImage, boolean saveAsTemplate) {
        new SaveTask(finalImage, saveAsTemplate).execute();
    }

    /**
     * Decodes the text image at full size. A file that cannot be decoded is ignored without a
     * message.
     */
    private void addTextImage(String path) {

        Bitmap imageCurrent = BitmapFactory.decodeFile(path);

        if (imageCurrent != null) {
            BitmapSticker bitmapSticker = new BitmapSticker(imageCurrent, getResources());
            drawView.addImage(bitmapSticker);
            int point[] = new int[2];
            // Top-left corner that centres the image on the board. A 1080x1500 board and a 400x200
            // image give 340, 650.
            point[0] = (drawView.getWidth() / 2) - (imageCurrent.getWidth() / 2);
            point[1] = (drawView.getHeight() / 2) - (imageCurrent.getHeight() / 2);

            drawView.loadImages(EditScreen.this, true, point);
            drawView.invalidate();
        }
    }

    /**
     * The dialog is shown on the UI thread before the task starts and dismissed in onPostExecute.
     * Paths that fail to load are skipped, and the board is redrawn once at the end.
     */
    private void addStickers(final ArrayList<String> paths) {
        loadingDialog = new ProgressDialog(this);

        loadingDialog.setTitle("Please wait!");
        loadingDialog.setMessage("Loading..");
        loadingDialog.show();

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                if (paths != null) {
                    for (int i = 0; i < paths.size(); i++) {
                        // loadImageSync blocks, which is why the loop runs in doInBackground. Each
                        // sticker is centred the same way as in addTextImage.
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(paths.get(i));
                        if (bitmap != null) {

                            BitmapSticker bitmapSticker = new BitmapSticker(bitmap, getResources());
                            drawView.addImage(bitmapSticker);
                            int point[] = new int[2];
                            point[0] = (drawView.getWidth() / 2) - (bitmap.getWidth() / 2);
                            point[1] = (drawView.getHeight() / 2) - (bitmap.getHeight() / 2);

                            drawView.loadImages(EditScreen.this, true, point);
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                drawView.invalidate();
                super.onPostExecute(result);
            }
        }.execute();

    }

    /**
     * Called from the background task in onActivityResult. The photo is decoded at up to half the
     * board size, framed in the area at position, and laid into that area moved into view
     * coordinates. It returns false before any sticker is added when decoding fails.
     */
    private boolean addImageAt(String picturePath, int position) {

        Bitmap bitmap;
        bitmap = BitmapDecoder.decodeSampledBitmap(EditScreen.this, screenLong / 2, screenShort / 2, true, null, picturePath);
        RectF areaInView = new RectF(transparentAreas.get(position));
        // Moves the area by the image's offset inside the view. Area (100,100,300,300) with
        // imageRect left 20 and top 40 becomes (120,140,320,340).
        areaInView.offset(drawView.imageRect.left, drawView.imageRect.top);
        if (bitmap == null) {
            return false;
        }
        Resources r = getResources();
        PhotoSticker sticker = new PhotoSticker(bitmap, r);
        sticker.setFrame(transparentAreas.get(position));
        sticker.setPath(picturePath);
        sticker.setFreeMode(false);
        sticker.setSelected(false);
        drawView.addImage(sticker);
        drawView.loadImageInRect(getBaseContext(), areaInView);
        // Removes the add icon the user tapped, stored in pendingIndex by onAddButtonClick.
        drawView.removeAddIcon(pendingIndex);
        return true;
    }

    /**
     * Same placement as addImageAt but with explicit bounds and without removing an add icon.
     * RenderTask uses it to place a filled area's photo again after a resize.
     */
    private boolean addImageInArea(String picturePath, RectF areaBounds) {
        Bitmap bitmap;

        bitmap = BitmapDecoder.decodeSampledBitmap(EditScreen.this, screenLong / 2, screenShort / 2, true, null, picturePath);

        for (int i = 0; i < transparentAreas.size(); i++) {
            transparentAreas.get(i).contains(areaBounds);
        }
        RectF areaInView = new RectF(areaBounds);
        areaInView.offset(drawView.imageRect.left, drawView.imageRect.top);
        if (bitmap == null) {
            return false;
        }

        Resources r = getResources();
        PhotoSticker sticker = new PhotoSticker(bitmap, r);
        sticker.setFrame(areaBounds);
        sticker.setPath(picturePath);
        sticker.setFreeMode(false);
        sticker.setSelected(false);
        drawView.addImage(sticker);
        drawView.loadImageInRect(getBaseContext(), areaInView);

        return true;
    }

    /**
     * Yields fourteen digits from year down to second plus ".png"; the format takes the device's
     * local time.
     */
    public static String timestampFileName() {
        SimpleDateFormat timeStamp = new SimpleDateFormat("yyyyMMddHHmmss");
        String result = timeStamp.format(new Date());
        return result + ".png";
    }

    /**
     * Runs from the post in onCreate, so the board size is already set. It wires the views, sets a
     * default brush and loads the background one of three ways: a resource id, a template file, or
     * an asynchronous load through the image loader.
     */
    private void initViews() {

        this.shapeResId = R.drawable.circle;
        this.bottomBar = findViewById(R.id.bottombar);
        this.shapeMenu = findViewById(R.id.layoutShapeselection);
        this.infoPanel = (RelativeLayout) findViewById(R.id.infoPanel);
        this.drawView = (DrawView) findViewById(R.id.drawView);
        this.drawView.setFreHandDrawMode(false);
        this.drawView.init(this, true);
        this.drawView.setOnButtonClickListener(this);
        this.freeHandBar = findViewById(R.id.layouttopBarFreeHand);
        this.saveView = (TextView) findViewById(R.id.tv_save);
        this.addTextView = (TextView) findViewById(R.id.tv_addtext);
        this.addStickersView = (TextView) findViewById(R.id.tv_addStickers);
        this.drawOnImageView = (TextView) findViewById(R.id.tv_drawonimage);

        this.addTextView.setOnClickListener(this);
        this.addStickersView.setOnClickListener(this);
        this.drawOnImageView.setOnClickListener(this);
        this.saveView.setOnClickListener(this);

        this.iconPoint = EditScreen.getDisplaySize(((WindowManager) getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay());
        // A sixth of the shorter side; a 1080x1400 board gives 180.
        this.shapeRadius = Math.min(this.screenLong, this.screenShort) / 6;
        Intent startIntent = getIntent();

        if (startIntent != null) {

            String picturePath = startIntent.getStringExtra("galleryPath");
            boolean localPhoto = startIntent.getBooleanExtra("isLocalPhotos", true);
            boolean fromTemplate = startIntent.getBooleanExtra("isFromTemplate", false);
            PaintBrush brush = new PaintBrush();
            brush.setColor(ColorPreferences.getColor(this));
            brush.setBrushSize(15.0F);
            brush.setStrokeWidth(15.0F);

            brush.setBrushType(BrushStyles.DEFAULT_BRUSH);
            // Color.RED is fully opaque, so the default brush alpha is 255.
            brush.setAlpha(Color.alpha(Color.RED));
            this.drawView.setDrawingObject(brush);

            // Here the galleryPath extra is a resource id in decimal text. A parse failure or a
            // null decode shows a toast and finishes the activity. The photo is cropped to fill
            // the board.
            if (localPhoto) {

                try {
                    this.photoBitmap = BitmapFactory.decodeResource(getResources(), Integer.parseInt(picturePath));

                    if (this.photoBitmap != null) {
                        this.photoBitmap = ImageScaler.scale(this.photoBitmap, this.screenLong, this.screenShort, ImageScaler.ScaleMode.CROP);
                        // The mutable copy becomes the base that RenderTask cuts areas from;
                        // photoBitmap itself is shown on the board.
                        this.originalBitmap = this.photoBitmap.copy(this.photoBitmap.getConfig(), true);
                        this.drawView.setBackgroundBitmap(this.photoBitmap);
                    } else {
                        Toast.makeText(this, getString(R.string.not_supported_file), Toast.LENGTH_LONG).show();
                        finish();
                    }

                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.not_supported_file), Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                if (fromTemplate) {
                    // A template file is decoded, sampled down to the board size and then fitted,
                    // not cropped, so the whole template shows.
                    this.photoBitmap = BitmapDecoder.decodeSampledBitmap(this, this.screenLong, this.screenShort, true, null, picturePath);
                    if (this.photoBitmap != null) {
                        this.photoBitmap = ImageScaler.scale(this.photoBitmap, this.screenLong, this.screenShort, ImageScaler.ScaleMode.FIT);
                        this.originalBitmap = this.photoBitmap.copy(this.photoBitmap.getConfig(), true);
                        this.drawView.setBackgroundBitmap(this.photoBitmap);
                        this.drawView.invalidate();
                    }
                } else {

                    // imageLoader is set in onCreate before the post that runs this method, so it
                    // is ready here. The listener callbacks decide the outcome: cancel or failure
                    // finishes the activity, and completion fits and installs the photo.
                    this.imageLoader.loadImage(picturePath, new ImageLoadingListener() {

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            if (EditScreen.this.loadingDialogPhoto != null) {
                                EditScreen.this.loadingDialogPhoto.dismiss();
                            }
                            Toast.makeText(EditScreen.this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
                            EditScreen.this.finish();

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            if (EditScreen.this.loadingDialogPhoto != null) {
                                EditScreen.this.loadingDialogPhoto.dismiss();
                            }
                            Toast.makeText(EditScreen.this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
                            EditScreen.this.finish();
                        }

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // Shows the loading dialog created in onCreate; onLoadingComplete
                            // dismisses it after a successful load.
                            EditScreen.this.loadingDialogPhoto.show();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap result) {

                            EditScreen.this.photoBitmap = result;

                            if (EditScreen.this.photoBitmap != null) {
                                EditScreen.this.photoBitmap = ImageScaler.scale(EditScreen.this.photoBitmap, EditScreen.this.screenLong,
                                        EditScreen.this.screenShort, ImageScaler.ScaleMode.FIT);

                                EditScreen.this.originalBitmap = EditScreen.this.photoBitmap.copy(
                                        EditScreen.this.photoBitmap.getConfig(), true);
                                EditScreen.this.drawView.setBackgroundBitmap(EditScreen.this.photoBitmap);
                                EditScreen.this.loadingDialogPhoto.dismiss();
                            } else {

                                Toast.makeText(EditScreen.this, R.string.photo_formal_not_supported, Toast.LENGTH_LONG).show();
                            }

                        }

                    });
                }

            }

        }

        this.radiusSeekBar = (SeekBar) findViewById(R.id.seekbarTransAreaRadius);
        this.radiusSeekBar = (SeekBar) findViewById(R.id.seekbarTransAreaRadius);
        // The seek bar runs from 0 to a third of the shorter side and starts at a sixth. New areas
        // use a fifth, saved in AreaPreferences. A 1080 shorter side gives max 360, progress 180
        // and a new-area radius of 216.
        this.radiusSeekBar.setMax(Math.min(screenLong, screenShort) / 3);
        this.radiusSeekBar.setProgress(Math.min(screenLong, screenShort) / 6);
        AreaPreferences.setRadius(this, Math.min(screenLong, screenShort) / 5);

        this.radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Values below a sixth of the shorter side are raised to it, so the usable radius
                // is a sixth to a third, 180 to 360 for a 1080 side.
                if (progress < Math.min(screenLong, screenShort) / 6) {
                    progress = Math.min(screenLong, screenShort) / 6;
                }
                // Only records the new radius and flags for the area at selectedTouch. Nothing is
                // redrawn until onDoneChangeClick starts RenderTask.
                for (int i = 0; i < transparentAreas.size(); i++) {

                    if (transparentAreas.get(i).contains(selectedTouch.getX(), selectedTouch.getY())) {
                        shapeRadius = progress;
                        needsRedraw = true;
                        resizeMode = true;
                        shapeChanged = false;
                    }
                }

            }
        });
    }

    /**
     * Removes the area that contains selectedTouch from all parallel lists at the same index,
     * takes its sticker or add icon off the board, hides the shape menu and redraws. The redraw
     * runs with needsRedraw true, so only the remaining areas are cut from originalBitmap.
     * Exceptions from the removals are ignored.
     */
    private void deleteArea() {

        if (isEditingImage) {
            creatingTransparency = true;
            for (int i = 0; i < transparentAreas.size(); i++) {
                if (transparentAreas.get(i).contains(selectedTouch.getX(), selectedTouch.getY())) {
                    try {

                        // A filled area drops its path from stickerPaths. An area with an empty
                        // path still has its add icon, so that icon is removed instead.
                        if (stickerPaths.get(i).isEmpty()) {
                            drawView.removeAddIcon(pendingIndex);
                        } else {
                            stickerPaths.remove(i);
                        }

                        transparentAreas.remove(i);

                        drawView.removeImage(touchedObject);
                        areaRadii.remove(i);
                        areaSizes.remove(i);
                        areaShapes.remove(i);
                    } catch (Exception e) {

                    }

                }
            }
            needsRedraw = true;
            shapeMenu.setVisibility(View.GONE);
            new RenderTask().execute();
        } else {
            // An area without a photo has no entry in stickerPaths, so only its add icon and its
            // four list entries are removed.
            creatingTransparency = true;
            for (int i = 0; i < transparentAreas.size(); i++) {
                if (transparentAreas.get(i).contains(selectedTouch.getX(), selectedTouch.getY())) {
                    try {

                        transparentAreas.remove(i);
                        drawView.removeImage(touchedObject);
                        drawView.removeAddIcon(pendingIndex);
                        areaRadii.remove(i);
                        areaSizes.remove(i);
                        areaShapes.remove(i);
                    } catch (Exception e) {

                    }
                }
            }
            needsRedraw = true;
            shapeMenu.setVisibility(View.GONE);
            new RenderTask().execute();
        }
    }

    /**
     * Renders the whole board, with its photos and stickers, into a new ARGB_8888 bitmap of the
     * board's size; the collage save uses this.
     */
    private Bitmap captureView() {
        Bitmap finalImage;
        finalImage = Bitmap.createBitmap(this.drawView.getWidth(), this.drawView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalImage);
        this.drawView.draw(canvas);

        return finalImage;

    }

    /**
     * Same size of bitmap as captureView, but filled by DrawView.drawTemplate; the template save
     * uses this.
     */
    private Bitmap captureDrawing() {

        Bitmap finalImage = Bitmap.createBitmap(this.drawView.getWidth(), this.drawView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalImage);
        this.drawView.drawTemplate(canvas);
        return finalImage;

    }

    /**
     * Single-image picker without camera or stickers. Request code 11 is handled in
     * onActivityResult, which reads the "path" extra.
     */
    private void openGallery() {

        Intent galleryAlbums = new Intent(this, GalleryTabActivity.class);
        galleryAlbums.putExtra(GalleryConstants.EXTRA_TITLE, "Choose An Image");
        galleryAlbums.putExtra(GalleryConstants.EXTRA_MULTI_SELECT, false);
        galleryAlbums.putExtra(GalleryConstants.EXTRA_SHOW_CAMERA, false);
        galleryAlbums.putExtra(GalleryConstants.EXTRA_SHOW_STICKERS, false);
        startActivityForResult(galleryAlbums, 11);
    }

    /**
     * The caller sets drawView.isSaving before this opens. Each save button captures while it is
     * still set and clears it right after, and cancelling the dialog clears it too.
     */
    private void showSaveDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        // Closed without saving: isSaving is cleared so the add icons show again.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface cancelledDialog) {
                drawView.isSaving = false;
            }
        });
        dialog.setContentView(R.layout.dialog_save_choice);
        TextView saveTemplate = (TextView) dialog.findViewById(R.id.imageViewsave_template);
        TextView saveGallery = (TextView) dialog.findViewById(R.id.imageViewsave_mycreation);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        saveTemplate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                saveAsTemplate = true;
                Bitmap finalImage = captureDrawing();
                drawView.isSaving = false;
                saveImage(finalImage, saveAsTemplate);
                dialog.dismiss();
                dialog.dismiss();
            }
        });

        saveGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {

                // A collage is saved only when every area has a path and the board holds at least
                // as many images as there are areas; otherwise a toast asks for the missing
                // photos.
                if (stickerPaths.size() == transparentAreas.size()
                        && drawView.getImages().size() >= transparentAreas.size()) {
                    saveAsTemplate = false;
                    Bitmap finalImage = captureView();
                    drawView.isSaving = false;
                    new SaveCollageTask(EditScreen.this, finalImage).execute();
                    dialog.dismiss();
                } else {
                    Toast.makeText(EditScreen.this, R.string.please_add_image_in_transparent_area, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Writes the captured bitmap as a PNG under external storage. For a template it also records
     * the areas in templateStore. The outcome is kept in saveSuccess for onPostExecute.
     */
    public class SaveTask extends AsyncTask<Void, Void, Void> {

        Bitmap bitmapToSave;
        boolean asTemplate;
        String savedPath = "";
        boolean saveSuccess = false;

        public SaveTask(Bitmap finalImage, boolean saveAsTemplate) {
            bitmapToSave = finalImage;
            asTemplate = saveAsTemplate;
        }

        @Override
        protected void onPreExecute() {

            savingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A recycled bitmap cannot be written, so the task stops early. saveSuccess stays
            // false and the failure toast follows.
            if (bitmapToSave.isRecycled()) {
                return null;
            }

            String path;
            if (asTemplate) {
                String fileName = timestampFileName();
                String strShapes = "";
                // Each area becomes "left,top,right,bottom,#" in float text. Areas (10,20,110,120)
                // and (200,20,300,120) give "10.0,20.0,110.0,120.0,#200.0,20.0,300.0,120.0,#".
                for (int i = 0; i < transparentAreas.size(); i++) {

                    strShapes = strShapes + transparentAreas.get(i).left;
                    strShapes = strShapes + "," + transparentAreas.get(i).top;
                    strShapes = strShapes + "," + transparentAreas.get(i).right;
                    strShapes = strShapes + "," + transparentAreas.get(i).bottom;
                    strShapes = strShapes + ",#";
                }

                // The row is written before the image file, and it holds the photo's size, not the
                // size of the trimmed PNG.
                templateStore.insertTemplate(fileName, photoBitmap.getWidth(),
                        photoBitmap.getHeight(), transparentAreas.size(), strShapes);

                // The database row and the image file share the same timestamped name.
                path = Environment.getExternalStorageDirectory().toString()
                        + getString(R.string.image_path_template) + fileName;
            } else {
                path = Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path)
                        + timestampFileName();

            }

            savedPath = path;

            // Cropping to the visible bounding box means the PNG may be smaller than the board and
            // no longer aligned with the area coordinates stored above.
            bitmapToSave = trimTransparent(bitmapToSave);
            File file = new File(savedPath);
            // Creates any missing folders on the path before the stream is opened.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG keeps the alpha channel, so the transparent areas stay transparent. The
                // quality value has no effect for PNG. compress is false when the file cannot be
                // written (disk full).
                saveSuccess = bitmapToSave.compress(Bitmap.CompressFormat.PNG, 90, out);

                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                saveSuccess = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            savingDialog.dismiss();
            if (saveSuccess) {
                // On success a full-screen ad is shown if one is loaded; otherwise a success toast
                // appears.
                if (AdManager.isFullAdLoaded(getApplication())) {
                    AdManager.showFullAd();
                } else {
                    Toast.makeText(EditScreen.this, R.string.saved_sucessfully, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(EditScreen.this, R.string.unable_to_save_frame_please_check_disk_space, Toast.LENGTH_LONG).show();
            }
            // The bitmap handed in by saveImage is freed here once written.
            if (bitmapToSave != null) {
                bitmapToSave.recycle();
                bitmapToSave = null;
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Toggles the colour picker panel. When it is not showing, a fresh picker is built from the
     * saved colour and styleSettings. Its view is then added to, or removed from, the
     * colorRelative container. A picked colour only goes to ColorPreferences; brush changes come
     * back through onBrushSelected.
     */
    public void openColorPicker() {

        if (this.colorPicker == null || !this.colorPicker.isShowing()) {
            this.colorPicker = new ColorPicker(this, ColorPreferences.getColor(this), true, new ColorPicker.OnColorPickedListener() {

                @Override
                public void onCancel(ColorPicker dialog) {

                }

                @Override
                public void onColorSelected(ColorPicker dialog, int color) {

                    ColorPreferences.setColor(EditScreen.this, color);
                }
            }, this, this.styleSettings);
        }

        if (this.colorPicker.isShowing()) {
            this.colorContainer.removeView(this.colorView);
            this.colorPicker.hide();

        } else {

            this.colorView = this.colorPicker.getView();
            // colorContainer is first looked up here, so onBrushSelected and onBackPressed rely on
            // the picker having been shown once.
            this.colorContainer = (RelativeLayout) findViewById(R.id.colorRelative);
            this.colorContainer.setClickable(true);
            this.colorContainer.addView(this.colorView);
            this.colorPicker.show();
        }
    }

    /**
     * Bottom-bar and freehand-bar buttons. Each entry path hides the shape menu first so that no
     * selected area stays open while another tool runs.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        int requestCode;
        switch (view.getId()) {
            case R.id.tv_save:
                if (shapeMenu.isShown()) {
                    shapeMenu.setVisibility(View.GONE);
                }

                drawView.setFreHandDrawMode(false);
                // Saving needs at least one area. isSaving is set before the dialog so the capture
                // done by either save button sees it.
                if (transparentAreas.size() > 0) {
                    drawView.isSaving = true;
                    showSaveDialog();
                } else
                    Toast.makeText(EditScreen.this, R.string.please_create_transparent_area, Toast.LENGTH_LONG).show();
                break;
            case R.id.tv_addStickers:

                if (shapeMenu.isShown()) {
                    shapeMenu.setVisibility(View.GONE);
                }
                intent = new Intent(getApplicationContext(),
                        StickerCategoryActivity.class);
                intent.putExtra("back_button",
                        R.drawable.ic_backarrow);
                intent.putExtra("done_button",
                        R.drawable.selector_done_btn_large);
                intent.putExtra("top_bar",
                        R.drawable.bg_tab);
                // Stickers come back as a list of paths under "StickerpathList" and are handled in
                // onActivityResult.
                requestCode = stickerRequestCode;
                startActivityForResult(intent, requestCode);

                break;
            case R.id.tv_addtext:
                if (shapeMenu.isShown()) {
                    shapeMenu.setVisibility(View.GONE);
                }
                intent = new Intent(getApplicationContext(),
                        TextArtLibActivity.class);
                intent.putExtra(TextArtConstants.EXTRA_SHOW_TOP_BAR, false);
                intent.putExtra(TextArtConstants.EXTRA_BACK_BUTTON,
                        R.drawable.ic_back);
                intent.putExtra(TextArtConstants.EXTRA_DONE_BUTTON,
                        R.drawable.selector_done_sticker);

                intent.putExtra(TextArtConstants.EXTRA_TAB_SELECTED,
                        R.drawable.tab_selectbackground_selected);
                intent.putExtra(TextArtConstants.EXTRA_SHOW_ADS, false);
                // Passes the texture id chosen in onCreate, although EXTRA_USE_TEXTURE is false
                // just below.
                intent.putExtra(TextArtConstants.EXTRA_TEXTURE, this.randomStyleId);
                intent.putExtra(TextArtConstants.EXTRA_USE_TEXTURE, false);

                intent.putExtra(TextArtConstants.EXTRA_SEEKBAR_THUMB, R.drawable.thumb_txtart);
                intent.putExtra(TextArtConstants.EXTRA_SEEKBAR_BACKGROUND, R.drawable.bg_seekbar1);
                intent.putExtra(TextArtConstants.EXTRA_BACKGROUND, R.drawable.bg_main);
                intent.putExtra(TextArtConstants.EXTRA_FONT_SIZE_BACKGROUND, R.drawable.bg_fontsize_txtart);
                intent.putExtra(TextArtConstants.EXTRA_INPUT_FIELD, R.drawable.inputtextfield);

                requestCode = textRequestCode;
                startActivityForResult(intent, requestCode);
                break;
            case R.id.tv_drawonimage:
                if (shapeMenu.isShown()) {
                    shapeMenu.setVisibility(View.GONE);
                }
                // Swaps the bottom bar for the animated freehand bar, turns on freehand drawing
                // and opens the colour picker.
                bottomBar.setVisibility(View.GONE);
                freeHandBar.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_to_up_anim);
                freeHandBar.startAnimation(animation);
                drawView.setFreHandDrawMode(true);
                openColorPicker();
                break;
            case R.id.imageViewColorbtn:
                drawView.setFreHandDrawMode(true);
                openColorPicker();
                break;
            case R.id.imageViewUndoClick:
                drawView.setFreHandDrawMode(true);
                drawView.undo();
                break;
            // Leaves freehand mode and brings the bottom bar back; the drawn strokes stay on the
            // board.
            case R.id.imageViewDoneClick:

                bottomBar.setVisibility(View.VISIBLE);
                drawView.setFreHandDrawMode(false);
                if (freeHandBar.isShown()) {
                    freeHandBar.setVisibility(View.GONE);
                }
                break;
            case R.id.imageViewRedoClick:
                drawView.setFreHandDrawMode(true);
                drawView.redo();
                break;
        }
    }

    public void onCloseClick(View v) {
        this.infoPanel.setVisibility(View.GONE);
    }

    /**
     * Background step that rebuilds the shown bitmap. With needsRedraw true it applies a pending
     * resize or shape change to the area at selectedTouch and cuts all areas again. With it false
     * it tries to add a new square area at touchInfo, returning null when the square overlaps
     * another area or leaves the board.
     */
    private class RenderTask extends AsyncTask<Integer, Void, Bitmap> {
        ProgressDialog progressDialog;

        @Override
        protected Bitmap doInBackground(Integer... parms) {

            float radius = 0;
            float radiusInner = 0;
            float radiusOuter = 0;
            if (needsRedraw) {
                // The radius is split into 0.3 and 0.7 parts, so the square's half-side equals the
                // radius. Radius 216 at (500,600) gives 64.8 and 151.2, and the square
                // (284,384,716,816) after the int casts.
                radius = shapeRadius;
                radiusInner = radius * 0.3f;
                radiusOuter = radius * 0.7f;
                destRect = new RectF(
                        (int) (selectedTouch.getX() - (radiusInner + radiusOuter)),
                        (int) (selectedTouch.getY() - (radiusInner + radiusOuter)),
                        (int) (selectedTouch.getX() + (radiusInner + radiusOuter)),
                        (int) (selectedTouch.getY() + (radiusInner + radiusOuter)));
            } else {
                radius = AreaPreferences.getRadius(EditScreen.this);
                radiusInner = radius * 0.3f;
                radiusOuter = radius * 0.7f;

                destRect = new RectF(
                        (int) (touchInfo.getX() - (radiusInner + radiusOuter)),
                        (int) (touchInfo.getY() - (radiusInner + radiusOuter)),
                        (int) (touchInfo.getX() + (radiusInner + radiusOuter)),
                        (int) (touchInfo.getY() + (radiusInner + radiusOuter)));
                Log.v("test rectShapeDest 1111", "" + destRect.centerX() + destRect.centerY());
            }
            if (needsRedraw) {
                Bitmap finalResult = originalBitmap.copy(originalBitmap.getConfig(), true);
                if (resizeMode) {
                    resizeMode = false;

                    for (int i = 0; i < transparentAreas.size(); i++) {
                        if (transparentAreas.get(i).contains(selectedTouch.getX(), selectedTouch.getY())) {

                            // selectedTouch already sits on the area's centre, but the int casts
                            // can shift destRect slightly. Recentring on the old centre keeps the
                            // area in place and changes only its size.
                            float oldCenterX = transparentAreas.get(i).centerX();
                            float oldCenterY = transparentAreas.get(i).centerY();

                            transparentAreas.get(i).set(destRect.left,
                                    destRect.top, destRect.right,
                                    destRect.bottom);

                            float width = transparentAreas.get(i).width();
                            float height = transparentAreas.get(i).height();

                            transparentAreas.get(i).offsetTo(oldCenterX - (width / 2), oldCenterY - (height / 2));

                            // A filled area gets its photo placed again in the new bounds.
                            // onDoneChangeClick removed the old sticker before this task started.
                            if (isEditingImage) {
                                addImageInArea(stickerPaths.get(i),
                                        transparentAreas.get(i));
                            }
                            areaRadii.set(i, radiusInner);
                            areaSizes.set(i, radiusOuter);

                        }

                    }
                }

                if (shapeChanged) {
                    for (int i = 0; i < transparentAreas.size(); i++) {
                        if (transparentAreas.get(i).contains(selectedTouch.getX(), selectedTouch.getY())) {
                            areaShapes.set(i, shapeResId);
                        }

                    }

                }
                // Each area is cut in list order, and each call gets the previous call's output,
                // so the final bitmap has every area cut from one fresh copy of originalBitmap.
                for (int i = 0; i < transparentAreas.size(); i++) {
                    centerXInt = (int) transparentAreas.get(i).centerX();
                    centerYInt = (int) transparentAreas.get(i).centerY();

                    finalResult = TransparencyMaker.createTransparentArea(getBaseContext(), centerXInt, centerYInt,
                            finalResult, areaShapes.get(i), screenLong,
                            screenShort, areaRadii.get(i), areaSizes.get(i));

                }

                return finalResult;

            } else {
                Bitmap finalResult = originalBitmap.copy(originalBitmap.getConfig(), true);
                RectF bgRect = new RectF(0, 0, drawView.getWidth(), drawView.getHeight());
                for (int i = 0; i < transparentAreas.size(); i++) {

                    // Any overlap rejects the new area. RectF.intersect also shrinks destRect to
                    // the overlap, which does not matter because null is returned at once.
                    if (destRect.intersect(transparentAreas.get(i))
                            || destRect.intersects(transparentAreas.get(i).left, transparentAreas.get(i).top, transparentAreas.get(i).right,
                            transparentAreas.get(i).bottom)) {

                        tooCloseToScreen = false;
                        tooCloseToArea = true;
                        return null;
                    }
                }

                // The square must lie wholly on the board. With a half-side of 216, a touch at x
                // 200 gives left -16 and is rejected.
                if (!bgRect.contains(destRect)) {

                    tooCloseToScreen = true;
                    tooCloseToArea = false;
                    return null;
                }

                // destRect itself is stored as the new area, with the current shape and radius
                // parts, at the same index in all four lists.
                transparentAreas.add(destRect);
                areaShapes.add(shapeResId);
                areaRadii.add(radiusInner);
                areaSizes.add(radiusOuter);

                for (int i = 0; i < transparentAreas.size(); i++) {
                    centerXInt = (int) transparentAreas.get(i).centerX();
                    centerYInt = (int) transparentAreas.get(i).centerY();

                    finalResult = TransparencyMaker.createTransparentArea(getBaseContext(), centerXInt, centerYInt,
                            finalResult, areaShapes.get(i), screenLong,
                            screenShort, areaRadii.get(i), areaSizes.get(i));

                }

                // Keeps the new area's centre for onPostExecute, which puts the add icon there.
                centerXInt = (int) destRect.centerX();
                centerYInt = (int) destRect.centerY();
                Log.v("test cx,cy 22222", " " + centerXInt + " " + centerYInt);

                return finalResult;
            }

        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // A non-null bitmap becomes the board background. Null means the new area was
            // rejected, and the flag set in the background picks the toast.
            if (result != null) {

                drawView.setBackgroundBitmap(result);
                drawView.invalidate();
                progressDialog.dismiss();
            } else if (result == null) {

                if (tooCloseToScreen) {
                    Toast.makeText(EditScreen.this, R.string.too_close_to_screen,
                            Toast.LENGTH_SHORT).show();
                    tooCloseToScreen = false;
                } else if (tooCloseToArea) {
                    Toast.makeText(EditScreen.this,
                            R.string.too_close_to_other_transparent_area, Toast.LENGTH_SHORT).show();
                    tooCloseToArea = false;
                }
                progressDialog.dismiss();
                return;
            }
            progressDialog.dismiss();
            // Only a newly created area gets an add icon. Redraws keep the icons already on the
            // board.
            if (!needsRedraw && photoBitmap != null) {
                int areaWidth = (int) destRect.width();
                Bitmap src = loadResourceBitmap(R.drawable.ic_add, false);
                // The icon is shrunk to at most a tenth of the area width, so a 432-wide area gets
                // an icon of at most 43 pixels.
                if (src.getWidth() > areaWidth * 0.1f) {
                    src = ImageScaler.scale(src, (int) (areaWidth * 0.1f),
                            (int) (areaWidth * 0.1f), ImageScaler.ScaleMode.FIT);
                }
                iconPoint.x = centerXInt;
                iconPoint.y = centerYInt;
                Log.v("test rectShapeDest 3333", "" + destRect.centerX() + destRect.centerY());
                Log.v("test cx,cy 3333", " " + centerXInt + " " + centerYInt);
                drawView.showAddIcon = true;
                drawView.addIcon(src, iconPoint);
                drawView.invalidate();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(EditScreen.this);
            progressDialog.setCancelable(false);
            // Both branches set the same message. The dialog is not cancelable, so it stays until
            // onPostExecute.
            if (!creatingTransparency) {
                progressDialog.setMessage(EditScreen.this
                        .getString(R.string.transparency_creating));
            } else {
                progressDialog.setMessage(EditScreen.this
                        .getString(R.string.transparency_creating));
            }
            progressDialog.show();

            super.onPreExecute();
        }
    }

    /**
     * DrawView reports which add icon was tapped. The index is kept for addImageAt, and the
     * gallery opens to pick the photo.
     */
    @Override
    public void onAddButtonClick(int i) {
        pendingIndex = i;
        openGallery();
    }

    @Override
    public void onTouchDown(TouchController.TouchPoint point) {

    }

    /**
     * Applies the chosen brush to the board. Its values are copied into a new BrushSettings so the
     * next colour picker opens with them.
     */
    @Override
    public void onBrushSelected(Object obj) {

        if (obj != null) {
            this.drawView.setDrawingObject(obj);
            this.drawingParams = (DrawingObject) obj;
            this.brushType = this.drawingParams.getBrushType();
            this.brushMode = this.drawingParams.getBrushMode();
            this.drawingSize = (int) this.drawingParams.getStrokeWidth();
            this.drawingColor = this.drawingParams.getColor();
            this.drawingAlpha = this.drawingParams.getAlpha();

            // A new BrushSettings carries the chosen brush values into the next colour picker.
            this.styleSettings = new BrushSettings();
            this.styleSettings.setBrushType(this.brushType);
            this.styleSettings.setBrushMode(this.brushMode);
            this.styleSettings.setStrokeWidth(this.drawingSize);
            this.styleSettings.setColor(this.drawingColor);
            this.styleSettings.setAlpha(this.drawingAlpha);

        }
        this.colorContainer.setClickable(false);

    }

    /**
     * A press first hides or closes the colour picker, then closes one more layer in order: shape
     * menu, freehand bar, and finally the screen itself, or a full-screen ad if one is loaded.
     */
    @Override
    public void onBackPressed() {
        if (this.colorPicker != null && this.colorPicker.isShowing()) {

            this.colorContainer.setClickable(false);
            this.colorContainer.removeView(this.colorView);
            this.colorPicker.hide();
        } else {
            if (colorPicker != null)
                colorPicker.close();
        }

        if (this.shapeMenu.isShown()) {
            this.shapeMenu.setVisibility(View.GONE);
        } else if (this.freeHandBar.isShown()) {
            this.drawView.setFreHandDrawMode(false);
            this.freeHandBar.setVisibility(View.GONE);
            this.bottomBar.setVisibility(View.VISIBLE);
        } else {
            if (AdManager.isFullAdLoaded(getApplication())) {

                AdManager.showFullAd();
            } else
                super.onBackPressed();
        }
    }

    /**
     * Acts only when the shape really changes. With resizeMode false and shapeChanged true,
     * RenderTask keeps the selected area's size and gives it the circle. onHeartClick,
     * onRectangleClick and onStarClick follow the same steps for their shapes.
     */
    public void onCircleClick(View v) {
        if (this.shapeResId != R.drawable.circle) {
            this.resizeMode = false;
            this.needsRedraw = true;
            this.shapeChanged = true;
            this.shapeResId = R.drawable.circle;
            this.shapeMenu.setVisibility(View.GONE);
            new RenderTask().execute();
        }
    }

    /**
     * Sets up the ad banner, the loading and saving dialogs, the image loader and the template
     * database. Views that need the board size are set up once the board has been laid out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_screen);

        this.adView = (AdView) findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        this.adView.loadAd(request);

        this.loadingDialogPhoto = new ProgressDialog(this);
        this.loadingDialogPhoto.setMessage(getString(R.string.loading_image));
        this.loadingDialogPhoto.setCancelable(false);
        this.savingDialog = new ProgressDialog(this);
        this.savingDialog.setMessage(getString(R.string.saving_image));
        this.savingDialog.setCancelable(false);
        this.imageLoader = ImageLoader.getInstance();
        this.templateStore = new AreaDatabase(this);

        // Screen sizes must be known before initViews. shapeRadius, the seek bar range and the
        // background scaling all read them, and they would be 0 otherwise.
        // They are the board's size, known once it is laid out, so initViews waits for that.
        final View board = findViewById(R.id.drawView);
        // nextInt(7) yields 0 to 6, so PRESET_STYLE_BACKGROUNDS must hold at least seven entries.
        Random rand = new Random();
        int  n = rand.nextInt(7);
        this.randomStyleId = AppConstants.PRESET_STYLE_BACKGROUNDS[n];

        // A posted Runnable runs after the first layout pass, when getWidth and getHeight of the
        // board are no longer 0.
        board.post(new Runnable() {
            @Override
            public void run() {
                updateScreenSize(board);
                initViews();
            }
        });
        if (AdManager.isFullAdLoaded(getApplication())) {
            AdManager.showFullAd();
        }
    }

    /**
     * Asks for confirmation; only the positive button calls deleteArea, for the area at
     * selectedTouch.
     */
    public void onDeleteAreaClick(View v) {

        android.content.DialogInterface.OnClickListener dialogClickListener = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        deleteArea();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.delete_area).setMessage(R.string.are_you_sure_to_delete)
                .setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", null).show();

    }

    @Override
    protected void onDestroy() {
        // Resets the AreaPreferences values to their starting state when the screen closes.
        AreaPreferences.setText(this, "Examplesoft");
        AreaPreferences.setColor(this, -1);
        AreaPreferences.setStyle(this, 0);
        AreaPreferences.setSize(this, 0);
        // The banner is released before the activity goes away; onPause and onResume pass the same
        // lifecycle steps on to it.
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Commits a pending seek-bar change for the area at selectedTouch. During a resize the touched
     * photo sticker is removed first, because RenderTask places the photo again at the new size.
     */
    public void onDoneChangeClick(View v) {
        for (int i = 0; i < transparentAreas.size(); i++) {

            if (transparentAreas.get(i).contains(selectedTouch.getX(), selectedTouch.getY())) {
                if (resizeMode) {
                    drawView.removeImage(touchedObject);
                    resizeMode = true;
                }
            }
        }
        needsRedraw = true;
        shapeMenu.setVisibility(View.GONE);
        new RenderTask().execute();
    }

    public void onDrawDoneButtonClick(View v) {

    }

    /**
     * Heart variant of onCircleClick.
     */
    public void onHeartClick(View v) {
        if (shapeResId != R.drawable.heart) {
            resizeMode = false;
            shapeChanged = true;
            shapeResId = R.drawable.heart;
            needsRedraw = true;
            shapeMenu.setVisibility(View.GONE);
            new RenderTask().execute();
        }
    }

    @Override
    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    /**
     * Rectangle variant of onCircleClick.
     */
    public void onRectangleClick(View v) {
        if (shapeResId != R.drawable.rectangle) {
            resizeMode = false;
            shapeChanged = true;
            shapeResId = R.drawable.rectangle;
            needsRedraw = true;
            shapeMenu.setVisibility(View.GONE);
            new RenderTask().execute();
        }
    }

    @Override
    protected void onResume() {
        if (this.adView != null) {
            this.adView.resume();
        }
        super.onResume();
    }

    /**
     * Star variant of onCircleClick.
     */
    public void onStarClick(View v) {
        if (shapeResId != R.drawable.star) {
            resizeMode = false;
            shapeChanged = true;
            shapeResId = R.drawable.star;
            needsRedraw = true;
            shapeMenu.setVisibility(View.GONE);
            new RenderTask().execute();
        }
    }

    /**
     * A photo sticker inside an area selects that area as filled. A text or sticker image offers a
     * removal option. A touch on an empty area, while no area is being created, selects it as
     * unfilled. Selecting moves the given TouchPoint to the area's centre, sets the seek bar to
     * the area's radius and toggles the shape menu.
     */
    @Override
    public void onObjectTouched(final Object obj, TouchController.TouchPoint touchPoint) {

        this.touchedObject = obj;
        if (obj != null && obj instanceof PhotoSticker) {
            Log.v("test", "instanceof Image");
            for (int i = 0; i < transparentAreas.size(); i++) {

                if (transparentAreas.get(i).contains(touchPoint.getX(), touchPoint.getY())) {
                    this.drawView.setFreHandDrawMode(false);

                    isEditingImage = true;
                    selectedTouch = touchPoint;
                    selectedTouch.setX(transparentAreas.get(i).centerX());
                    selectedTouch.setY(transparentAreas.get(i).centerY());
                    // Inner plus outer part gives back the full radius the area was made with,
                    // which is the seek bar's scale.
                    radiusSeekBar.setProgress((int) (areaRadii.get(i) + areaSizes.get(i)));

                    selectedIndex = i;

                    if (shapeMenu.isShown()) {

                        shapeMenu.setVisibility(View.GONE);
                    } else {

                        shapeMenu.setVisibility(View.VISIBLE);
                    }

                }
            }
        } else {
            if (obj != null && obj instanceof BitmapSticker) {

                Log.v("test", "instanceof ImageObjectForText");

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.choose_your_option);
                if (obj instanceof BitmapSticker) {

                    builder.setItems(getResources().getStringArray(R.array.sticker_options), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // Option 0 removes the touched sticker and redraws the board.
                            if (item == 0) {
                                drawView.removeImage(obj);
                                if (obj instanceof BitmapSticker) {
                                    drawView.invalidate();
                                }

                                drawView.removeImage(obj);
                                dialog.dismiss();
                            }
                        }
                    });
                }

                AlertDialog alert = builder.create();
                alert.show();
            } else if (!isCreatingArea) {
                Log.v("test", "  !isTransparentAreaCreating");

                for (int i = 0; i < transparentAreas.size(); i++) {

                    if (transparentAreas.get(i).contains(touchPoint.getX(), touchPoint.getY())) {
                        this.drawView.setFreHandDrawMode(false);

                        selectedTouch = touchPoint;
                        selectedTouch.setX(transparentAreas.get(i).centerX());
                        selectedTouch.setY(transparentAreas.get(i).centerY());

                        isEditingImage = false;

                        radiusSeekBar.setProgress((int) (areaRadii.get(i) + areaSizes.get(i)));
                        if (shapeMenu.isShown()) {

                            shapeMenu.setVisibility(View.GONE);
                        } else {

                            shapeMenu.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * True once a touch-up on empty space has started a new area. While it is set, onObjectTouched
     * skips selecting empty areas; touch-ups on a sticker, or while an area is still unfilled,
     * clear it.
     */
    private boolean isCreatingArea;

    /**
     * A touch-up on open space tries to add an area. It only starts RenderTask when every existing
     * area has a photo, so at most one area is unfilled at a time: with 2 areas and 1 path a toast
     * asks for the missing photo instead.
     */
    @Override
    public void onTouchUp(Object obj, TouchController.TouchPoint touchPoint) {


        if (obj != null && obj instanceof PhotoSticker || obj != null && obj instanceof BitmapSticker) {

            isCreatingArea = false;
        } else {
            shapeMenu.setVisibility(View.GONE);
            // The menu was just set to GONE, so this test holds and the area check below runs.
            if (!shapeMenu.isShown()) {

                if (stickerPaths.size() == transparentAreas.size()) {

                    this.touchInfo = touchPoint;
                    isCreatingArea = true;
                    needsRedraw = false;

                    new RenderTask().execute();

                } else {

                    isCreatingArea = false;
                    Toast.makeText(EditScreen.this, R.string.add_image_in_tranparent_area, Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    AdView adView = null;

    /**
     * Routes results from the gallery (11), the text-art screen and the sticker picker; each case
     * acts only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final ArrayList<String> StickerpathList;
        switch (requestCode) {
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    selectedPath = data.getStringExtra("path");

                    if (selectedPath != null) {

                        new AsyncTask<String, Void, Boolean>() {
                            ProgressDialog dialog;

                            @Override
                            protected void onPreExecute() {
                                dialog = new ProgressDialog(EditScreen.this);
                                dialog.setMessage(getString(R.string.loading_picture_in_frame));
                                dialog.setCancelable(false);
                                dialog.show();
                            }

                            @Override
                            protected Boolean doInBackground(String... url) {

                                // This runs on a background thread. The index of the path in
                                // stickerPaths picks the area in transparentAreas that the photo
                                // fills. A path whose photo cannot be loaded is taken out again.
                                stickerPaths.add(url[0]);
                                boolean addedCorrectly = true;
                                int idx = 0;

                                // Finds the last path equal to the new one, which is the path just
                                // appended. With [a, b] before and a added, it becomes [a, b, a]
                                // and idx is 2, so the photo goes into area 2, the next area in
                                // creation order.
                                for (int i = 0; i < stickerPaths.size(); i++) {
                                    if (stickerPaths.get(i)
                                            .equals(url[0])) {
                                        idx = i;
                                    }
                                }

                                addedCorrectly = addImageAt(url[0], idx);
                                if (!addedCorrectly) {
                                    stickerPaths.remove(idx);
                                }
                                return addedCorrectly;
                            }

                            @Override
                            protected void onPostExecute(Boolean addedCorrectly) {
                                dialog.dismiss();
                                drawView.invalidate();
                                if (!addedCorrectly) {
                                    Toast.makeText(EditScreen.this,
                                            getString(R.string.image_cannot_loaded), Toast.LENGTH_LONG)
                                            .show();
                                }

                            }

                        }.execute(selectedPath);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.unable_to_load, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case textRequestCode:
                if (resultCode == RESULT_OK && data != null) {
                    // The text screen returns a file path under "textimgurl", which addTextImage
                    // decodes and centres on the board.
                    String imgurl = data.getStringExtra("textimgurl");

                    if (imgurl != null) {
                        addTextImage(imgurl);

                    }

                }
                break;
            case stickerRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    // The sticker picker returns its chosen paths under "StickerpathList";
                    // addStickers loads them in the background.
                    StickerpathList = data.getStringArrayListExtra("StickerpathList");
                    if (StickerpathList != null) {
                        addStickers(StickerpathList);
                    }
                }
                break;
        }
    }


}
