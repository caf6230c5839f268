/*
 * Runs a collage editing screen built on a background bitmap, which can come from a drawable id,
 * from a template file whose photo areas are stored in a database, or from a URI fetched by the
 * image loader. The bitmap is fitted to the board and kept unchanged as originalBitmap. Each
 * change to the cut-out areas runs TransparencyTask, which copies that bitmap and cuts every
 * recorded area out again. The lists transparentAreas, areaShapeResIds, innerRadii and outerRadii
 * are indexed together. Gallery, text art and sticker screens return through onActivityResult and
 * add stickers to drawView. Saving draws drawView into a bitmap, so initViews must run only after
 * the board has been laid out.
 */
package com.km.photo.mixer.photocollagebuilder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ads.AdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.drawonphotolib.ColorPicker;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.drawing.DrawingObject;
import com.km.drawonphotolib.drawing.PaintBrush;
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
import com.km.photo.mixer.photocollagebuilder.view.DrawViewTemplate;
import com.km.photo.mixer.settings.color.ColorPreferences;
import com.km.photo.mixer.freecollage.stickers.BitmapSticker;
import com.km.photo.mixer.util.BitmapDecoder;
import com.km.photo.mixer.utils.ImageScaler;
import com.km.photo.mixer.utils.ImageScaler.ScaleMode;
import com.km.textartlib.TextArtConstants;
import com.km.textartlib.TextArtLibActivity;
import com.kptrxfm.photo.maker.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Random;

/**
 * Implements the listener interfaces so that drawView, the brush picker and the view buttons call
 * back into this activity.
 */
public class EditScreenTemplate extends Activity implements View.OnClickListener,
        BrushStyleListener,
        DrawView.ObjectTouchListener, DrawView.ButtonClickListener {

    /**
     * Picked once in onCreate from AppConstants.COLORS and passed to the text art screen as its
     * texture extra.
     */
    int randomTextColor;
    /**
     * Cut-out areas in board coordinates. Index i also selects areaShapeResIds, innerRadii and
     * outerRadii, and stickerPaths where a photo was added.
     */
    public final ArrayList<RectF> transparentAreas = new ArrayList<RectF>();
    /**
     * Template photo areas read by loadTransparentAreas. initViews scales them from template
     * pixels to the fitted bitmap. The save check and addStickerToArea read them.
     */
    public final ArrayList<RectF> areaRects = new ArrayList<RectF>();
    /**
     * Drawable id of the shape cut for each area, at the same index as transparentAreas.
     */
    public ArrayList<Integer> areaShapeResIds = new ArrayList<Integer>();
    /**
     * Path of each photo added through an area's add icon. The save check needs exactly one path
     * per template area.
     */
    public ArrayList<String> stickerPaths = new ArrayList<String>();
    /**
     * Inner radius (0.3 of the base radius) and outer radius (0.7) of each area, at the same index
     * as transparentAreas.
     */
    public ArrayList<Float> innerRadii = new ArrayList<Float>();
    public ArrayList<Float> outerRadii = new ArrayList<Float>();
    AreaDatabase areaDatabase;
    /**
     * Starts as the display size. Later it holds the position of an add icon, and its halves bound
     * the decode size in addStickerToRect.
     */
    private Point areaCenter;
    private DrawViewTemplate drawView;
    private int screenWidth;
    private int screenHeight;
    private Bitmap sourceBitmap;
    private Bitmap originalBitmap;
    private View shapeSelectionLayout;
    private View bottomBar;
    /**
     * Last object passed to onObjectTouched. Delete and resize remove it from drawView.
     */
    private Object selectedObject;
    /**
     * Touch point that decides which area a resize, reshape or delete acts on. An area is matched
     * when its rect contains this point.
     */
    private TouchController.TouchPoint selectedTarget;
    /**
     * Point that centers a newly created area in TransparencyTask.
     */
    private TouchController.TouchPoint pressedTarget;
    /**
     * When true, TransparencyTask edits the existing areas. When false, it tries to add a new area
     * at pressedTarget.
     */
    private boolean updateRequested = false;
    /**
     * Makes TransparencyTask resize the area under selectedTarget. The task clears it once the
     * resize is done.
     */
    private boolean resizeRequested = false;
    /**
     * Rect built by the last TransparencyTask run. applyTransparency reads its width to size a new
     * area's add icon.
     */
    private RectF newAreaRect;
    /**
     * Give the reason a new area was rejected, passing it from the background step to
     * applyTransparency, which shows a toast and clears the flag.
     */
    private boolean tooCloseToScreen = false;
    private boolean tooCloseToArea = false;
    /**
     * Makes TransparencyTask store selectedShapeRes as the shape of the area under selectedTarget.
     */
    private boolean shapeChanged = false;
    /**
     * Set by onAddButtonClick. addStickerToArea reads it when the gallery result comes back.
     */
    private int selectedAreaIndex;
    /**
     * Chooses the progress message TransparencyTask shows while it runs.
     */
    private boolean deleteMode = false;
    /**
     * Brush state copied from the last selected brush. It is passed to every new ColorPicker.
     */
    private BrushSettings drawingSettings;
    private int brushColor;
    private int brushOpacity;
    private int brushSize;
    private int brushType;
    private int brushMode;
    private TextView addTextView;
    private TextView addStickersView;
    private TextView drawOnImageView;
    private TextView saveView;
    private int selectedShapeRes;
    /**
     * Base radius of an area being resized. The inner radius is 0.3 of it and the outer radius
     * 0.7, so the area's half-size equals this value.
     */
    protected int areaRadius;
    private ProgressDialog imageLoadingDialog;
    private ProgressDialog imageSavingDialog;
    private boolean savePending;
    public ColorPicker colorPicker;
    private SeekBar radiusSeekBar;
    private int areaCenterX;
    private int areaCenterY;
    private DrawingObject currentDrawingObject;
    private RelativeLayout infoLayout;
    private ImageLoader imageLoader;
    private View colorPickerView;
    private RelativeLayout colorLayout;
    private ProgressDialog stickerLoadingDialog;
    private View freeHandTopBar;
    /**
     * Request codes that onActivityResult switches on. The single-photo gallery uses the literal
     * 11.
     */
    private final int textArtRequestCode = 1100;
    private final int stickerRequestCode = 1001;
    AdView adView = null;

    /**
     * Chooses the sticker-mode branches in deleteSelectedArea and in the resize step of
     * TransparencyTask.
     */
    boolean stickerMode = false;

    /**
     * Decodes a drawable resource, or returns null if decoding throws. With isDensityAcceptable
     * false the bitmap keeps its file pixel size and is not scaled to the screen density.
     */
    private Bitmap loadBitmapResource(final int resID, boolean isDensityAcceptable) {
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            // RGB_565 uses two bytes per pixel and holds no alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (isDensityAcceptable) {
                options.inScaled = true;
            } else {
                options.inScaled = false;
            }
            bitmap = BitmapFactory.decodeResource(getResources(), resID, options);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Returns the display size. Where Display.getSize is missing, the NoSuchMethodError makes it
     * fall back to getWidth and getHeight.
     */
    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Reads the board's laid-out size. Before layout both values are 0, which is why onCreate
     * calls this from board.post.
     */
    private void computeScreenSize(View board) {
        // The template is fitted to the board, the space between the bars, so that it shows whole.
        screenWidth = board.getWidth();
        screenHeight = board.getHeight();
    }


    /**
     * Shows a progress dialog, then decodes each sticker path on a background thread. Each decoded
     * bitmap becomes a BitmapSticker centered on drawView. Paths that fail to load are skipped,
     * and a null list adds nothing.
     */
    private void loadStickerBitmaps(ArrayList<String> paths) {

        stickerLoadingDialog = new ProgressDialog(this);
        stickerLoadingDialog.setTitle("Please wait!");
        stickerLoadingDialog.setMessage("Loading..");
        stickerLoadingDialog.show();
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                if (paths != null) {
                    for (int i = 0; i < paths.size(); i++) {

                        // loadImageSync blocks until the image is ready, which is acceptable here
                        // because doInBackground runs off the main thread.
                        Bitmap original = ImageLoader.getInstance().loadImageSync(paths.get(i));
                        if (original != null) {
                            BitmapSticker sticker = new BitmapSticker(original, getResources());
                            drawView.addImage(sticker);

                            // Centers the sticker. With a 1080x1500 view and a 200x100 bitmap, the
                            // position is (440, 700).
                            int x = (drawView.getWidth() / 2) - (original.getWidth() / 2);
                            int y = (drawView.getHeight() / 2) - (original.getHeight() / 2);
                            int[] position = new int[]{x, y};
                            drawView.loadImages(EditScreenTemplate.this, false, position);
                        }
                    }
                }

                return null;
            }

            // Runs on the main thread once all paths are handled. It dismisses the dialog and
            // redraws the stickers that were added.
            protected void onPostExecute(Void result) {

                if (stickerLoadingDialog != null) {
                    stickerLoadingDialog.dismiss();
                }
                drawView.invalidate();
                super.onPostExecute(result);
            }
        }.execute();

    }

    /**
     * areaRects are in image coordinates, while loadImageInRect takes view coordinates. The target
     * rect is therefore shifted by the image's offset, and the sticker keeps the unshifted rect as
     * its frame.
     */
    private boolean addStickerToArea(final String path, int index) {
        // The target area comes from selectedAreaIndex, which was set when the user tapped that
        // area's add icon.
        int clickedArea = selectedAreaIndex;


        // Decodes at about half the board size on each side. On a 1080x1600 board the request is
        // 540x800.
        Bitmap bitmap = BitmapDecoder.decodeSampledBitmap(EditScreenTemplate.this, screenWidth / 2, screenHeight / 2, true, null, path);

        // Works on a copy so that the offset does not move the stored area.
        RectF dstRect = new RectF(areaRects.get(clickedArea));
        dstRect.offset(drawView.imageRect.left, drawView.imageRect.top);

        if (bitmap != null) {

            Resources resources = getResources();
            PhotoSticker photoSticker = new PhotoSticker(bitmap, resources);
            // The frame keeps the unshifted image-coordinate rect, while loadImageInRect gets the
            // shifted copy.
            photoSticker.setFrame(areaRects.get(clickedArea));
            photoSticker.setPath(path);
            photoSticker.setFreeMode(false);
            photoSticker.setSelected(false);
            drawView.addImage(photoSticker);
            drawView.loadImageInRect(getBaseContext(), dstRect);
            // Removes the filled area's add icon. A false result makes the caller remove the
            // recorded path and show an error.
            drawView.removeAddIcon(clickedArea);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Places a photo in a given rect. The resize step of TransparencyTask uses it in sticker mode
     * to put an area's photo back after the area changes size.
     */
    private boolean addStickerToRect(final String path, RectF areaRect) {

        // The decode size is bounded by half of areaCenter's coordinates.
        Bitmap bitmap = BitmapDecoder.decodeFile(EditScreenTemplate.this, path, areaCenter.x / 2, areaCenter.y / 2);

        for (int i = 0; i < transparentAreas.size(); i++) {
            if (transparentAreas.get(i).contains(areaRect)) {

            }
        }

        // Shifted by the image offset for the same reason as in addStickerToArea: areas are in
        // image coordinates and the view takes view coordinates.
        RectF dstRect = new RectF(areaRect);
        dstRect.offset(drawView.imageRect.left, drawView.imageRect.top);

        if (bitmap != null) {

            Resources resources = getResources();
            PhotoSticker photoSticker = new PhotoSticker(bitmap, resources);
            photoSticker.setFrame(areaRect);
            photoSticker.setPath(path);
            photoSticker.setFreeMode(false);
            photoSticker.setSelected(false);
            drawView.addImage(photoSticker);
            drawView.loadImageInRect(getBaseContext(), dstRect);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs after layout, so screenWidth and screenHeight are real. It loads the background bitmap
     * chosen by the intent extras and wires up the buttons and the radius seek bar.
     */
    private void initViews() {
        // New areas start as circles until a shape button is tapped.
        selectedShapeRes = R.drawable.circle;
        bottomBar = findViewById(R.id.bottombar);
        shapeSelectionLayout = findViewById(R.id.layoutShapeselection);
        infoLayout = (RelativeLayout) findViewById(R.id.infoPanel);
        drawView = (DrawViewTemplate) findViewById(R.id.drawView);
        // Freehand drawing stays off until the draw button is tapped.
        drawView.setFreHandDrawMode(false);
        drawView.init(this, true);
        drawView.setOnButtonClickListener(this);
        freeHandTopBar = findViewById(R.id.layouttopBarFreeHand);

        saveView = (TextView) findViewById(R.id.tv_save);
        addTextView = (TextView) findViewById(R.id.tv_addtext);
        addStickersView = (TextView) findViewById(R.id.tv_addStickers);
        drawOnImageView = (TextView) findViewById(R.id.tv_drawonimage);

        addTextView.setOnClickListener(this);
        addStickersView.setOnClickListener(this);
        drawOnImageView.setOnClickListener(this);
        saveView.setOnClickListener(this);

        // On a 1080x1600 board, areaRadius is 1080 / 6 = 180.
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        areaCenter = getDisplaySize(display);
        areaRadius = (Math.min(screenWidth, screenHeight)) / 6;

        final Intent intent = getIntent();
        // The extras choose the source. isLocalPhotos, which defaults to true, treats galleryPath
        // as a drawable id. Otherwise isFromTemplate treats it as a template file path. If both
        // are false, galleryPath is loaded as a URI.
        if (intent != null) {
            final String galleryPath = intent.getStringExtra("galleryPath");
            boolean isLocalPhotos = intent.getBooleanExtra("isLocalPhotos", true);
            boolean isFromTemplate = intent.getBooleanExtra("isFromTemplate", false);

            // Free handdraw initialization
            PaintBrush drawingObject = new PaintBrush();
            drawingObject.setColor(Color.RED);
            drawingObject.setStrokeWidth(15.0f);
            drawingObject.setBrushSize(15.0f);
            drawingObject.setBrushType(BrushStyles.DEFAULT_BRUSH);
            drawingObject.setAlpha(Color.alpha(Color.RED));
            drawView.setDrawingObject(drawingObject);

            if (isLocalPhotos) {
                try {
                    // Integer.parseInt throws if galleryPath is not a number. The catch then shows
                    // a toast and closes the screen.
                    sourceBitmap = BitmapFactory.decodeResource(getResources(), Integer.parseInt(galleryPath));
                    if (sourceBitmap != null) {
                        // CROP fills the whole board, whereas the template and URI branches use
                        // FIT.
                        sourceBitmap = ImageScaler.scale(sourceBitmap, screenWidth, screenHeight, ScaleMode.CROP);
                        // The unchanged copy that TransparencyTask cuts areas from on every run.
                        originalBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                        drawView.setBackgroundBitmap(sourceBitmap);
                    } else {
                        Toast.makeText(EditScreenTemplate.this, getString(R.string.not_supported_file),
                                Toast.LENGTH_LONG).show();
                        finish();
                    }

                } catch (final Exception e) {
                    Toast.makeText(EditScreenTemplate.this, getString(R.string.not_supported_file), Toast.LENGTH_LONG)
                            .show();
                    finish();
                }
            } else if (isFromTemplate) {
                //load | draw image on canvas from path


                sourceBitmap = BitmapDecoder.decodeSampledBitmap(this, screenWidth, screenHeight, true, null, galleryPath);
                // The database id is the file name after the last slash, with its first six
                // characters dropped.
                String templateName = galleryPath.substring(galleryPath.lastIndexOf("/") + 1);
                loadTransparentAreas(templateName.substring(6, templateName.length()));
                if (sourceBitmap != null) {
                    sourceBitmap = ImageScaler.scale(sourceBitmap, screenWidth, screenHeight, ScaleMode.FIT);
                    // The areas are in the template file's pixels; they take the template's scale.
                    BitmapFactory.Options template = new BitmapFactory.Options();
                    // Reads only the template's width and height, without loading its pixels.
                    template.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(galleryPath, template);
                    // For a 2000 px wide template fitted to 1000 px, scaleX is 0.5, so an area
                    // with left 400 moves to 200.
                    float scaleX = (float) sourceBitmap.getWidth() / template.outWidth;
                    float scaleY = (float) sourceBitmap.getHeight() / template.outHeight;
                    for (RectF area : areaRects) {
                        area.set(area.left * scaleX, area.top * scaleY, area.right * scaleX, area.bottom * scaleY);
                    }
                    originalBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                    drawView.setBackgroundBitmap(sourceBitmap);

                    if (areaRects != null && areaRects.size() > 0) {
                        // The add icon is limited to 10% of the first area's width. A 500 px wide
                        // area caps the icon at 50 px on each side.
                        int area1Width = (int) areaRects.get(0).width();

                        Bitmap mAddBitmap = loadBitmapResource(R.drawable.ic_add, false);
                        if (mAddBitmap.getWidth() > ((float) area1Width * 0.1f)) {
                            mAddBitmap = ImageScaler.scale(mAddBitmap, (int) ((float) area1Width * 0.1f), (int) ((float) area1Width * 0.1f), ScaleMode.FIT);
                        }

                        drawView.showAddIcon = true;
                        // Hands the scaled template areas to the view.
                        drawView.setRectTemplatesShapeList(areaRects);
                        // At this point areaCenter still holds the display size from
                        // getDisplaySize.
                        drawView.addButton(mAddBitmap, areaCenter);
                    }

                    drawView.invalidate();
                }

            } else {


                // Loads the image asynchronously. Failure or cancellation dismisses the loading
                // dialog and closes the screen.
                imageLoader.loadImage(galleryPath, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imageLoadingDialog.show();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        sourceBitmap = loadedImage;
                        if (sourceBitmap != null) {
                            // FIT keeps the whole image inside the board.
                            sourceBitmap = ImageScaler.scale(sourceBitmap, screenWidth, screenHeight, ScaleMode.FIT);
                            originalBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                            drawView.setBackgroundBitmap(sourceBitmap);
                            imageLoadingDialog.dismiss();
                        } else {
                            Toast.makeText(EditScreenTemplate.this, R.string.not_supported_file, Toast.LENGTH_LONG)
                                    .show();

                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (imageLoadingDialog != null) {
                            imageLoadingDialog.dismiss();
                        }
                        Toast.makeText(EditScreenTemplate.this, R.string.loading_failed, Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if (imageLoadingDialog != null) {
                            imageLoadingDialog.dismiss();
                        }
                        Toast.makeText(EditScreenTemplate.this, R.string.loading_failed, Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    }
                });
            }

        }


        // On a 1080 px short side, the bar's maximum is 360 and it starts at 180.
        radiusSeekBar = (SeekBar) findViewById(R.id.seekbarTransAreaRadius);
        radiusSeekBar.setMax(Math.min(screenWidth, screenHeight) / 3);
        radiusSeekBar.setProgress((Math.min(screenWidth, screenHeight)) / 6);
        // New areas take their radius from this preference. With a 1080 px short side it is 216,
        // giving inner 64.8 and outer 151.2.
        AreaPreferences.setRadius(this, ((Math.min(screenWidth, screenHeight) / 5)));
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Values below a sixth of the short side are raised to that floor, so an area
                // cannot shrink below its starting size.
                if (progress < (Math.min(screenWidth, screenHeight)) / 6) {
                    progress = (Math.min(screenWidth, screenHeight)) / 6;
                }
                // Only records the new radius and flags when selectedTarget lies in an area. The
                // cut is redone when onDoneChangeClick starts TransparencyTask.
                for (int i = 0; i < transparentAreas.size(); i++) {
                    if (transparentAreas.get(i).contains(selectedTarget.getX(),
                            selectedTarget.getY())) {
                        areaRadius = progress;
                        updateRequested = true;
                        resizeRequested = true;
                        shapeChanged = false;
                    }
                }

            }
        });

    }

    /**
     * Decodes the text art image saved by the text art screen and adds it as a sticker centered on
     * drawView. A file that fails to decode is ignored.
     */
    private void addTextArtFromFile(String textArtLocation) {

        Bitmap original = BitmapFactory.decodeFile(textArtLocation);
        if (original != null) {
            BitmapSticker sticker = new BitmapSticker(original, getResources());
            drawView.addImage(sticker);

            int x = (drawView.getWidth() / 2) - (original.getWidth() / 2);
            int y = (drawView.getHeight() / 2) - (original.getHeight() / 2);
            int[] position = new int[]{x, y};
            drawView.loadImages(this, true, position);
            drawView.invalidate();
        }
    }

    /**
     * Removes the area under selectedTarget, along with its radii, shape and photo, from the
     * parallel lists. It then reruns TransparencyTask in edit mode so that only the remaining
     * areas are cut out of originalBitmap again.
     */
    private void deleteSelectedArea() {

        if (stickerMode) {

            deleteMode = true;
            for (int i = 0; i < transparentAreas.size(); i++) {
                if (transparentAreas.get(i).contains(selectedTarget.getX(),
                        selectedTarget.getY())) {

                    try {


                        // In sticker mode an empty path means the area never got a photo, so its
                        // add icon is removed instead of a path.
                        if (stickerPaths.get(i).isEmpty()) {
                            drawView.removeAddIcon(selectedAreaIndex);
                        } else {
                            stickerPaths.remove(i);
                        }
                        transparentAreas.remove(i);
                        drawView.removeImage(selectedObject);

                        innerRadii.remove(i);
                        outerRadii.remove(i);
                        areaShapeResIds.remove(i);

                    } catch (Exception e) {
                    }


                }
            }
            // Edit mode makes the task rebuild from originalBitmap instead of adding a new area.
            updateRequested = true;
            shapeSelectionLayout.setVisibility(View.GONE);
            new TransparencyTask().execute();
        } else {
            deleteMode = true;
            for (int i = 0; i < transparentAreas.size(); i++) {
                if (transparentAreas.get(i).contains(selectedTarget.getX(),
                        selectedTarget.getY())) {

                    try {
                        transparentAreas.remove(i);
                        drawView.removeImage(selectedObject);

                        drawView.removeAddIcon(selectedAreaIndex);


                        innerRadii.remove(i);
                        outerRadii.remove(i);
                        areaShapeResIds.remove(i);

                    } catch (Exception e) {

                    }

                }
            }
            updateRequested = true;
            shapeSelectionLayout.setVisibility(View.GONE);
            new TransparencyTask().execute();
        }


    }

    /**
     * ARGB_8888 keeps the cut-out areas transparent in the saved image. The bitmap has drawView's
     * size and holds whatever the view draws.
     */
    private Bitmap captureCanvasBitmap() {
        final Bitmap canvasBitmap = Bitmap.createBitmap(drawView.getWidth(),
                drawView.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(canvasBitmap);
        drawView.draw(canvas);
        return canvasBitmap;
    }


    /**
     * Opens the gallery for a single photo, without camera or sticker tabs. The chosen path comes
     * back under request code 11 with the extra "path".
     */
    private void openGalleryForArea() {
        final Intent intent = new Intent(this, GalleryTabActivity.class);
        intent.putExtra(GalleryConstants.EXTRA_TITLE, "Choose An Image");
        intent.putExtra(GalleryConstants.EXTRA_MULTI_SELECT, false);
        intent.putExtra(GalleryConstants.EXTRA_SHOW_CAMERA, false);
        intent.putExtra(GalleryConstants.EXTRA_SHOW_STICKERS, false);
        startActivityForResult(intent, 11);
    }

    /**
     * Shows the color picker, or hides it when it is already shown.
     */
    public void showColorPicker() {
        // Builds a new picker whenever none is showing. It starts from the color saved in
        // ColorPreferences and stores each picked color back there.
        if (colorPicker == null || !colorPicker.isShowing()) {
            colorPicker = new ColorPicker(this, ColorPreferences.getColor(this),
                    true, new ColorPicker.OnColorPickedListener() {

                @Override
                public void onCancel(ColorPicker dialog) {

                }

                @Override
                public void onColorSelected(ColorPicker dialog, int selectedColor) {
                    ColorPreferences.setColor(EditScreenTemplate.this,
                            selectedColor);

                }
            }, this, drawingSettings);
        }
        // Works as a toggle: a showing picker is removed from colorLayout and hidden, and a hidden
        // one is added to colorLayout and shown.
        if (colorPicker.isShowing()) {
            colorLayout.removeView(colorPickerView);
            colorPicker.hide();
        } else {
            colorPickerView = colorPicker.getView();
            // colorLayout is assigned only here, so onBrushSelected and onBackPressed depend on
            // the picker having been opened once.
            colorLayout = (RelativeLayout) findViewById(R.id.colorRelative);
            colorLayout.setClickable(true);
            colorLayout.addView(colorPickerView);
            colorPicker.show();
        }

    }

    @Override
    public void onAddButtonClick(int areaIndex) {
        // Remembers which area was tapped so the gallery result can be placed in it.
        selectedAreaIndex = areaIndex;
        openGalleryForArea();
    }

    @Override
    public void onTouchDown(TouchController.TouchPoint selectedTarget) {

    }

    @Override
    public void onBrushSelected(Object obj) {
        // Makes the chosen brush current in drawView and copies its color, alpha, width, type and
        // mode into drawingSettings, which the next ColorPicker receives.
        if (obj != null) {
            drawView.setDrawingObject(obj);
            currentDrawingObject = (DrawingObject) obj;
            brushColor = currentDrawingObject.getColor();
            brushOpacity = currentDrawingObject.getAlpha();
            brushSize = (int) currentDrawingObject.getStrokeWidth();
            brushType = currentDrawingObject.getBrushType();
            brushMode = currentDrawingObject.getBrushMode();
            drawingSettings = new BrushSettings();
            drawingSettings.setColor(brushColor);
            drawingSettings.setAlpha(brushOpacity);
            drawingSettings.setStrokeWidth(brushSize);
            drawingSettings.setBrushType(brushType);
            drawingSettings.setBrushMode(brushMode);
        }
        colorLayout.setClickable(false);
    }

    @Override
    public void onObjectTouched(final Object object, TouchController.TouchPoint selectedTarget) {
        // Only BitmapSticker objects get the options dialog. Choosing its first item removes the
        // sticker from drawView.
        selectedObject = object;
        if (object != null) {

            boolean isSticker = object instanceof BitmapSticker;
            if (isSticker) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.choose_your_option);
                if (isSticker) {
                    builder.setItems(getResources().getStringArray(R.array.sticker_options),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int index) {
                                    if (index == 0) {
                                        // delete
                                        drawView.removeImage(object);
                                        dialog.dismiss();
                                    }
                                }
                            });
                }
                builder.create().show();
            }
        }
    }

    /**
     * Appends the template's areas to areaRects. The area_detail column holds rects separated by
     * "#", with the four coordinates of each separated by commas. For example, "10,20,110,220"
     * gives RectF(10, 20, 110, 220). Nothing is read when the table is empty.
     */
    public void loadTransparentAreas(String templateId) {

        int count = areaDatabase.getCount();
        if (count > 0) {
            Cursor cursor = areaDatabase.getAreas(templateId);
            if (cursor != null) {
                // The do-while runs at least once, and the getCount check inside skips parsing
                // when the cursor has no rows.
                cursor.moveToFirst();
                do {
                    RectF r;
                    if (cursor.getCount() > 0) {
                        String areaDetail = cursor.getString(cursor.getColumnIndex("area_detail"));
                        String areaDetails[] = areaDetail.split("#");
                        for (int j = 0; j < areaDetails.length; j++) {
                            String params[] = areaDetails[j].split(",");
                            r = new RectF(Float.parseFloat(params[0]), Float.parseFloat(params[1]), Float.parseFloat(params[2]), Float.parseFloat(params[3]));
                            areaRects.add(r);
                        }
                    }
                } while (cursor.moveToNext());
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public void onTouchUp(Object object, TouchController.TouchPoint selectedTarget) {
    }

    /**
     * Routes results from the text art screen, the sticker picker and the single-photo gallery
     * (code 11). A result other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case textArtRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String path = data.getStringExtra("textimgurl");
                        if (path != null) {
                            addTextArtFromFile(path);
                        }
                    }
                }
                break;
            case stickerRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    // The sticker picker returns its chosen paths under "StickerpathList".
                    ArrayList<String> paths = data.getStringArrayListExtra("StickerpathList");
                    if (paths != null) {
                        loadStickerBitmaps(paths);
                    }

                }
                break;
            case 11:
                if (resultCode == RESULT_OK) {
                    final String path = data.getStringExtra("path");
                    if (path != null) {

                        // Decodes and places the photo off the main thread. A dialog that cannot
                        // be cancelled is shown meanwhile.
                        new AsyncTask<String, Void, Boolean>() {
                            ProgressDialog progressDialog;

                            @Override
                            protected Boolean doInBackground(String... path) {
                                // The path is recorded before the decode is tried and taken out
                                // again when loading fails. The loop picks the last index
                                // holding the same path.
                                stickerPaths.add(path[0]);
                                // With paths [a, b, a] and a new path a, index ends as 2.
                                int index = 0;
                                for (int i = 0; i < stickerPaths.size(); i++) {
                                    if (stickerPaths.get(i).equals(path[0])) {
                                        index = i;
                                    }
                                }
                                if (addStickerToArea(path[0], index)) {
                                    return true;
                                }
                                // Keeps stickerPaths free of photos that never loaded, so the save
                                // check only counts placed photos.
                                stickerPaths.remove(index);
                                return false;
                            }

                            // Redraws and, when placement failed, shows an error toast.
                            protected void onPostExecute(Boolean result) {
                                progressDialog.dismiss();
                                drawView.invalidate();
                                if (!result) {
                                    Toast.makeText(EditScreenTemplate.this,
                                            getString(R.string.image_cannot_loaded), Toast.LENGTH_LONG)
                                            .show();
                                }
                            }

                            protected void onPreExecute() {
                                progressDialog = new ProgressDialog(
                                        EditScreenTemplate.this);
                                progressDialog.setMessage(getString(R.string.loading_picture_in_frame));
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            }

                        }.execute(path);

                    } else {
                        Toast.makeText(getApplicationContext(), R.string.unable_to_load,
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Hides the color picker first. It then closes the shape panel or the freehand bar, or else
     * shows a loaded full-screen ad. super.onBackPressed runs after every branch.
     */
    @Override
    public void onBackPressed() {
        if (colorPicker != null) {
            if (colorPicker.isShowing()) {
                colorLayout.setClickable(false);
                colorLayout.removeView(colorPickerView);
                colorPicker.hide();
            } else {
                if (colorPicker != null) {
                    colorPicker.close();
                }
            }
        }
        if (shapeSelectionLayout.isShown()) {
            shapeSelectionLayout.setVisibility(View.GONE);
        } else if (freeHandTopBar.isShown()) {
            drawView.setFreHandDrawMode(false);
            freeHandTopBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            if (AdManager.isFullAdLoaded(getApplication())) {
                AdManager.showFullAd();
            }


        }

        super.onBackPressed();
    }

    /**
     * All four shape buttons follow this pattern. They act only when the shape differs, switch the
     * task to reshaping without resizing, and rerun TransparencyTask so the new shape is stored
     * for the area under selectedTarget.
     */
    public void onCircleClick(View v) {
        if (selectedShapeRes != R.drawable.circle) {
            resizeRequested = false;
            this.updateRequested = true;
            shapeChanged = true;
            selectedShapeRes = R.drawable.circle;

            shapeSelectionLayout.setVisibility(View.GONE);
            new TransparencyTask().execute();

        }

    }

    /**
     * Handles the bottom-bar buttons and the freehand top-bar buttons.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.tv_addtext:
                if (shapeSelectionLayout.isShown()) {
                    shapeSelectionLayout.setVisibility(View.GONE);
                }
                // Opens the text art screen with this app's drawables. Its result returns under
                // textArtRequestCode.
                Intent mdata = new Intent(EditScreenTemplate.this, TextArtLibActivity.class);
                mdata.putExtra(TextArtConstants.EXTRA_SHOW_TOP_BAR, false);
                mdata.putExtra(TextArtConstants.EXTRA_BACK_BUTTON, R.drawable.ic_back);
                mdata.putExtra(TextArtConstants.EXTRA_DONE_BUTTON, R.drawable.selector_done_sticker);
                mdata.putExtra(TextArtConstants.EXTRA_TAB_SELECTED, R.drawable.tab_selectbackground_selected);
                mdata.putExtra(TextArtConstants.EXTRA_TAB_BACKGROUND, R.drawable.tab_selectbackground_selected);
                mdata.putExtra(TextArtConstants.EXTRA_SHOW_ADS, false);
                mdata.putExtra(TextArtConstants.EXTRA_TEXTURE, randomTextColor);
                mdata.putExtra(TextArtConstants.EXTRA_USE_TEXTURE, false);
                mdata.putExtra(TextArtConstants.EXTRA_SEEKBAR_THUMB, R.drawable.thumb_txtart);
                mdata.putExtra(TextArtConstants.EXTRA_SEEKBAR_BACKGROUND, R.drawable.bg_seekbar1);
                mdata.putExtra(TextArtConstants.EXTRA_BACKGROUND, R.drawable.bg_main);
                mdata.putExtra(TextArtConstants.EXTRA_FONT_SIZE_BACKGROUND, R.drawable.bg_fontsize_txtart);
                mdata.putExtra(TextArtConstants.EXTRA_INPUT_FIELD, R.drawable.inputtextfield);
                startActivityForResult(mdata, textArtRequestCode);
                break;
            case R.id.tv_addStickers:
                if (shapeSelectionLayout.isShown()) {
                    shapeSelectionLayout.setVisibility(View.GONE);
                }
                Intent stickerIntent = new Intent(EditScreenTemplate.this,
                        StickerCategoryActivity.class);
                stickerIntent.putExtra("back_button", R.drawable.ic_backarrow);
                stickerIntent.putExtra("done_button", R.drawable.selector_done_btn_large);
                stickerIntent.putExtra("top_bar", R.drawable.bg_tab);
                startActivityForResult(stickerIntent, stickerRequestCode);
                break;

            case R.id.tv_drawonimage:
                if (shapeSelectionLayout.isShown()) {
                    shapeSelectionLayout.setVisibility(View.GONE);
                }
                // Swaps the bottom bar for the freehand bar, turns drawing on and opens the color
                // picker.
                bottomBar.setVisibility(View.GONE);
                freeHandTopBar.setVisibility(View.VISIBLE);
                freeHandTopBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_to_up_anim));
                drawView.setFreHandDrawMode(true);
                showColorPicker();
                break;
            case R.id.tv_save:
                if (shapeSelectionLayout.isShown()) {
                    shapeSelectionLayout.setVisibility(View.GONE);
                }
                // Saving needs at least one template area, exactly one recorded path per area, and
                // at least as many images in drawView as areas. With 3 areas, 3 paths and 4 images
                // (3 photos and 1 sticker), the collage is saved.
                if (areaRects.size() > 0) {
                    if (stickerPaths.size() == areaRects.size() && drawView.getImages().size() >= areaRects.size()) {
                        drawView.setFreHandDrawMode(false);
                        // isSaving is true only while the canvas is drawn into the bitmap.
                        drawView.isSaving = true;
                        savePending = false;
                        Bitmap b = captureCanvasBitmap();
                        drawView.isSaving = false;
                        new SaveCollageTask(EditScreenTemplate.this, b).execute();
                    } else {
                        Toast.makeText(EditScreenTemplate.this, R.string.add_image_in_tranparent_area, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(EditScreenTemplate.this, R.string.please_create_transparent_area, Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.imageViewColorbtn:
                drawView.setFreHandDrawMode(true);
                showColorPicker();
                break;
            // Undo and redo turn freehand mode back on before acting.
            case R.id.imageViewRedoClick:
                drawView.setFreHandDrawMode(true);
                drawView.redo();
                break;
            case R.id.imageViewUndoClick:
                drawView.setFreHandDrawMode(true);
                drawView.undo();
                break;
            // Leaves freehand mode and brings the bottom bar back.
            case R.id.imageViewDoneClick:
                bottomBar.setVisibility(View.VISIBLE);
                drawView.setFreHandDrawMode(false);
                if (freeHandTopBar.isShown()) {
                    freeHandTopBar.setVisibility(View.GONE);
                }
                break;
        }
    }

    public void onCloseClick(View v) {
        infoLayout.setVisibility(View.GONE);
    }

    /**
     * Sets up the ad, the dialogs, the image loader and the area database. initViews is deferred
     * until the board has a size.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_template);
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        imageLoadingDialog = new ProgressDialog(EditScreenTemplate.this);
        imageLoadingDialog.setMessage(getString(R.string.loading_image));
        imageLoadingDialog.setCancelable(false);
        imageSavingDialog = new ProgressDialog(EditScreenTemplate.this);
        imageSavingDialog.setMessage(getString(R.string.saving_image));
        imageSavingDialog.setCancelable(false);
        imageLoader = ImageLoader.getInstance();
        areaDatabase = new AreaDatabase(this);

        // The screen size is the board's, known once it is laid out, so initViews waits for that.
        final View board = findViewById(R.id.drawView);

        Random random = new Random();
        // Picks an index from 0 to 6, so AppConstants.COLORS needs at least seven entries.
        int index = random.nextInt(7);
        randomTextColor = AppConstants.COLORS[index];

        // post runs after the board's first layout, when getWidth and getHeight are no longer 0.
        board.post(new Runnable() {
            @Override
            public void run() {
                computeScreenSize(board);
                initViews();
            }
        });
        if (AdManager.isFullAdLoaded(getApplication())) {

            AdManager.showFullAd();
        }


    }

    /**
     * Asks for confirmation first. Only the positive button deletes the area.
     */
    public void onDeleteAreaClick(View v) {
        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        deleteSelectedArea();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(
                EditScreenTemplate.this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.delete_area).setMessage(R.string.are_you_sure_to_delete)
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", null).show();
    }

    @Override
    protected void onDestroy() {
        // Resets the stored text, color, style and size area preferences to fixed defaults before
        // the ad view is released.
        AreaPreferences.setText(EditScreenTemplate.this, "Acme");
        AreaPreferences.setColor(EditScreenTemplate.this, -1);
        AreaPreferences.setStyle(EditScreenTemplate.this, 0);
        AreaPreferences.setSize(EditScreenTemplate.this, 0);

        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Applies a pending radius change. If the area under selectedTarget is being resized, the
     * touched object is removed first. TransparencyTask then recuts the areas, and in sticker mode
     * it places the photo again at the new size.
     */
    public void onDoneChangeClick(View v) {
        for (int i = 0; i < transparentAreas.size(); i++) {
            if (transparentAreas.get(i).contains(selectedTarget.getX(),
                    selectedTarget.getY())) {
                if (resizeRequested) {
                    drawView.removeImage(selectedObject);
                    resizeRequested = true;
                }
            }
        }
        updateRequested = true;
        shapeSelectionLayout.setVisibility(View.GONE);
        new TransparencyTask().execute();
    }


    public void onDrawDoneButtonClick(View v) {

    }

    public void onHeartClick(View v) {
        if (selectedShapeRes != R.drawable.heart) {
            resizeRequested = false;
            shapeChanged = true;
            selectedShapeRes = R.drawable.heart;
            this.updateRequested = true;

            shapeSelectionLayout.setVisibility(View.GONE);
            new TransparencyTask().execute();
        }
    }

    @Override
    public void onPause() {
        // The ad view follows the activity lifecycle: pause here, resume in onResume and destroy
        // in onDestroy.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();

    }

    public void onRectangleClick(View v) {
        if (selectedShapeRes != R.drawable.rectangle) {
            resizeRequested = false;
            shapeChanged = true;
            selectedShapeRes = R.drawable.rectangle;
            this.updateRequested = true;

            shapeSelectionLayout.setVisibility(View.GONE);
            new TransparencyTask().execute();
        }
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();

    }


    public void onStarClick(View v) {
        if (selectedShapeRes != R.drawable.star) {
            resizeRequested = false;
            shapeChanged = true;
            selectedShapeRes = R.drawable.star;
            this.updateRequested = true;
            shapeSelectionLayout.setVisibility(View.GONE);
            new TransparencyTask().execute();
        }
    }

    // =========================TransparencyTask============================================

    private class TransparencyTask extends AsyncTask<Integer, Integer, Bitmap> {
        /**
         * Progress dialog shown from onPreExecute until applyTransparency.
         */
        ProgressDialog progressDialog;

        /**
         * In edit mode it sizes a rect from areaRadius around selectedTarget, applies a pending
         * resize or reshape, and cuts every area out of a new copy of originalBitmap. Otherwise it
         * builds a new area at pressedTarget from the preference radius, rejects it if it overlaps
         * an area or leaves the board, and adds it. A rejection returns null.
         */
        protected Bitmap computeAreaTransparency(Integer... params) {
            Bitmap transparentBitmap = null;

            float innerRadius;
            float outerRadius;
            if (updateRequested) {
                // With areaRadius 180, inner is 54 and outer is 126, so the half-size is 180. A
                // target at (500, 600) gives the rect (320, 420, 680, 780).
                innerRadius = areaRadius * 0.3f;
                outerRadius = areaRadius * 0.7f;
                newAreaRect = new RectF((int) (selectedTarget.getX() - (innerRadius + outerRadius)),
                        (int) (selectedTarget.getY() - (innerRadius + outerRadius)),
                        (int) (selectedTarget.getX() + (innerRadius + outerRadius)),
                        (int) (selectedTarget.getY() + (innerRadius + outerRadius)));
            } else {
                innerRadius = AreaPreferences.getRadius(EditScreenTemplate.this) * 0.3f;
                outerRadius = AreaPreferences.getRadius(EditScreenTemplate.this) * 0.7f;
                innerRadii.add(Float.valueOf(innerRadius));
                outerRadii.add(Float.valueOf(outerRadius));
                newAreaRect = new RectF((int) (pressedTarget.getX() - (innerRadius + outerRadius)),
                        (int) (pressedTarget.getY() - (innerRadius + outerRadius)),
                        (int) (pressedTarget.getX() + (innerRadius + outerRadius)),
                        (int) (pressedTarget.getY() + (innerRadius + outerRadius)));
            }


            if (updateRequested) {
                // Starting from originalBitmap discards earlier cuts, so moved or deleted areas
                // leave no hole behind.
                transparentBitmap = originalBitmap.copy(
                        originalBitmap.getConfig(), true);
                if (resizeRequested) {
                    resizeRequested = false;
                    for (int i = 0; i < transparentAreas.size(); i++) {
                        if (transparentAreas.get(i).contains(
                                selectedTarget.getX(), selectedTarget.getY())) {
                            final float px = transparentAreas.get(i).left;
                            final float py = transparentAreas.get(i).top;
                            final float cx = transparentAreas.get(i).centerX();
                            final float cy = transparentAreas.get(i).centerY();
                            // The area takes the new size and is then re-centered on its old
                            // center. For example, a center of (500, 600) and a new 300 px size
                            // give left 350 and top 450.
                            transparentAreas.get(i).set(newAreaRect.left,
                                    newAreaRect.top, newAreaRect.right,
                                    newAreaRect.bottom);
                            float w = transparentAreas.get(i).width();
                            float h = transparentAreas.get(i).height();
                            transparentAreas.get(i).offsetTo(cx - w / 2, cy - h / 2);
                            // In sticker mode the area's photo is added again, fitted to the
                            // resized rect.
                            if (stickerMode) {
                                addStickerToRect(stickerPaths.get(i), transparentAreas.get(i));
                            }


                            innerRadii.set(i, innerRadius);
                            outerRadii.set(i, outerRadius);
                        }
                    }

                }
                if (shapeChanged) {
                    for (int i = 0; i < transparentAreas.size(); i++) {
                        if (transparentAreas.get(i).contains(
                                selectedTarget.getX(), selectedTarget.getY())) {
                            areaShapeResIds.set(i, selectedShapeRes);
                        }
                    }

                }
                // Each area is cut with its own shape and radii, so every list must hold an entry
                // for each area.
                for (int i = 0; i < transparentAreas.size(); i++) {
                    areaCenterX = (int) (transparentAreas.get(i).centerX());
                    areaCenterY = (int) (transparentAreas.get(i).centerY());

                    transparentBitmap = TransparencyMaker.createTransparentArea(getBaseContext(), areaCenterX,
                            areaCenterY, transparentBitmap, areaShapeResIds.get(i),
                            screenWidth, screenHeight, innerRadii.get(i), outerRadii.get(i));


                }


            } else {
                transparentBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                // A new area must lie fully inside the board.
                RectF screenRect = new RectF(0, 0, drawView.getWidth(), drawView.getHeight());
                for (int i = 0; i < transparentAreas.size(); i++) {
                    // RectF.intersect also shrinks newAreaRect to the overlap when it returns
                    // true. The area is rejected in either case.
                    if (newAreaRect.intersect(transparentAreas.get(i)) ||
                            newAreaRect.intersects(transparentAreas.get(i).left, transparentAreas.get(i).top, transparentAreas.get(i).right, transparentAreas.get(i).bottom)) {
                        tooCloseToScreen = false;
                        tooCloseToArea = true;
                        return null;
                    }
                }
                if (!screenRect.contains(newAreaRect)) {
                    tooCloseToScreen = true;
                    tooCloseToArea = false;
                    return null;
                }
                // The area's radii were appended earlier in this method, and its shape is appended
                // here, so all three lists gain one entry.
                transparentAreas.add(newAreaRect);
                areaShapeResIds.add(selectedShapeRes);

                for (int i = 0; i < transparentAreas.size(); i++) {
                    areaCenterX = (int) (transparentAreas.get(i).centerX());
                    areaCenterY = (int) (transparentAreas.get(i).centerY());

                    transparentBitmap = TransparencyMaker.createTransparentArea(getBaseContext(), areaCenterX,
                            areaCenterY, transparentBitmap, areaShapeResIds.get(i),
                            screenWidth, screenHeight, innerRadii.get(i), outerRadii.get(i));


                }
                // The new area's center, where applyTransparency places its add icon.
                areaCenterX = (int) (newAreaRect.centerX());
                areaCenterY = (int) (newAreaRect.centerY());


            }
            return transparentBitmap;
        }

        /**
         * Runs on the main thread. A bitmap becomes the new background, while null shows the
         * rejection reason and clears its flag. After a new area is accepted, an add icon is
         * placed at its center, sized to at most 10% of its width.
         */
        protected void applyTransparency(Bitmap transparentBitmap) {
            if (transparentBitmap != null) {
                drawView.setBackgroundBitmap(transparentBitmap);
                drawView.invalidate();
                progressDialog.dismiss();
            } else if (transparentBitmap == null) {
                if (tooCloseToScreen) {
                    Toast.makeText(EditScreenTemplate.this,
                            R.string.too_close_to_screen, Toast.LENGTH_SHORT).show();
                    tooCloseToScreen = false;
                } else if (tooCloseToArea) {
                    Toast.makeText(EditScreenTemplate.this,
                            R.string.too_close_to_other_transparent_area, Toast.LENGTH_SHORT)
                            .show();
                    tooCloseToArea = false;
                }
                progressDialog.dismiss();
                return;
            }

            progressDialog.dismiss();
            if (!updateRequested && sourceBitmap != null) {

                // A 400 px wide area caps the add icon at 40 px on each side.
                int area1Width = (int) newAreaRect.width();

                Bitmap mAddBitmap = loadBitmapResource(R.drawable.ic_add, false);
                if (mAddBitmap.getWidth() > ((float) area1Width * 0.1f)) {
                    mAddBitmap = ImageScaler.scale(mAddBitmap, (int) ((float) area1Width * 0.1f), (int) ((float) area1Width * 0.1f), ScaleMode.FIT);
                }
                areaCenter.x = areaCenterX;
                areaCenter.y = areaCenterY;
                drawView.showAddIcon = true;

                drawView.addButton(mAddBitmap, areaCenter);

            }
            super.onPostExecute(transparentBitmap);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // Runs the area computation off the main thread.
            return computeAreaTransparency(params);
        }

        @Override
        protected void onPostExecute(Bitmap transparentBitmap) {
            // Hands the result to applyTransparency on the main thread.
            applyTransparency(transparentBitmap);
        }

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(EditScreenTemplate.this);
            progressDialog.setCancelable(false);
            // The message depends on deleteMode, which deleteSelectedArea sets.
            if (deleteMode) {
                progressDialog.setMessage(getString(R.string.transparent_area_deleting));
            } else {
                progressDialog.setMessage(getString(R.string.transparency_creating));
            }
            progressDialog.show();
            super.onPreExecute();
        }


    }
}
