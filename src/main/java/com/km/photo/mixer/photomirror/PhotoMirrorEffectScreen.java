/*
 * Lets the user edit one picture, held in the static sourceBitmap, with plain or 3D mirror
 * effects, freehand drawing, stickers and text art, then save the result. When mirrorView is first
 * laid out, the picture is scaled to the canvas size and handed to MirrorView. Mirror choices
 * store a resource id in maskResId and run MirrorTask. MirrorTask turns that id into a two-way or
 * four-way mirror type and, in 3D mode only, decodes the same id as a mask and applies a tiled
 * texture cut to it. Stickers and text images come back through onActivityResult and are added to
 * mirrorView as BitmapSticker layers. The handlers share threeDMode, maskResId, textureResId and
 * the two mirror-type fields, and initViews must run before populateTextureOptions because it
 * looks up the views that method fills.
 */
package com.km.photo.mixer.photomirror;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.drawonphotolib.ColorPicker;
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.DrawingObject;
import com.km.drawonphotolib.drawing.PaintBrush;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photo.mixer.AppConstants;
import com.km.photo.mixer.SaveCollageTask;
import com.km.photo.mixer.freecollage.bean.RoundedImageView;
import com.km.photo.mixer.freecollage.bean.TapListener;
import com.km.photo.mixer.freecollage.fonts.FontPathLoader;
import com.km.photo.mixer.freecollage.stickers.BitmapSticker;
import com.km.photo.mixer.utils.ImageScaler;
import com.km.photo.mixer.photomirror.FourMirror.FourMirrorType;
import com.km.photo.mixer.TouchController.TouchPoint;
import com.km.photo.mixer.photomirror.TwoMirror.TwoMirrorType;
import com.km.photo.mixer.settings.color.ColorPreferences;
import com.km.photo.mixer.views.TextureLayoutHelper;
import com.km.textartlib.TextArtConstants;
import com.km.textartlib.TextArtLibActivity;
import com.kptrxfm.photo.maker.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

@TargetApi(12)
public class PhotoMirrorEffectScreen extends Activity implements
		BrushStyleListener, TapListener, MirrorView.BottomToolbarListener {
	/**
	 * Asks the display for its size with getSize, and if that method does not exist on the device,
	 * the NoSuchMethodError is caught and the older getWidth and getHeight values are used
	 * instead.
	 */
	@Deprecated
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (java.lang.NoSuchMethodError ignore) { // Older device
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	/**
	 * Built lazily by openColorPicker, so it is null until the picker is first opened.
	 */
	public ColorPicker colorPicker;
	private RelativeLayout colorLayout;
	private View colorView;
	private int brushColor;
	private SeekBar brushSizeSeekBar;
	private Intent launchIntent;
	/**
	 * Static, so it must be set before this activity starts. The first layout replaces it with a
	 * scaled copy, and the final back press recycles it and sets it to null.
	 */
	public static Bitmap sourceBitmap;
	private ImageView plainMirrorButton;
	private ImageView threeDMirrorButton;
	private ImageView textButton;
	private ImageView stickersButton;
	/**
	 * True while the 3D mirror menu is active. MirrorTask.onPostExecute reads it to choose between
	 * applying a mask and texture and clearing both.
	 */
	private boolean threeDMode;
	private int brushSize;
	private int brushMode;
	private int brushType, selectedBrushColor;
	private int brushOpacity;
	private RelativeLayout parentDrawingLayout;
	private ProgressDialog loadingDialog;
	private LinearLayout mirrorTextureLayout;
	private View mirrorTextureView;
	/**
	 * Drawable id taken from AppConstants.TEXTURES. It is picked at random at start, replaced when
	 * a texture is tapped, and passed to the text-art screen.
	 */
	int textureResId;
	private LinearLayout textureContainer;
	private ProgressDialog savingDialog;
	private View mirrorMenuLayout;
	private Bitmap maskBitmap;
	/**
	 * Selects the mirror layout in MirrorTask. The starting value m1 maps to the left two-way
	 * mirror.
	 */
	private int maskResId = R.drawable.m1;

	/**
	 * Orders the two display dimensions by the current orientation, so the width is the long side
	 * in landscape and the short side in portrait. For example, metrics of 1080 by 1920 give 1080
	 * by 1920 in portrait and 1920 by 1080 in landscape. These values bound the FIT scaling of
	 * sourceBitmap.
	 */
	private void computeCanvasSize(final Resources resources) {
		final DisplayMetrics displayMetrics = resources.getDisplayMetrics();

		final boolean isLandscape = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		canvasWidth = isLandscape ? Math.max(displayMetrics.widthPixels,
				displayMetrics.heightPixels) : Math.min(
				displayMetrics.widthPixels, displayMetrics.heightPixels);

		canvasHeight = isLandscape ? Math.min(displayMetrics.widthPixels,
				displayMetrics.heightPixels) : Math.max(
				displayMetrics.widthPixels, displayMetrics.heightPixels);

	}

	/**
	 * Passes the rendered bitmap to SaveCollageTask, which is started with execute, so saving runs
	 * off the UI thread and this method returns at once.
	 */
	private void saveFinalBitmap(Bitmap finalBitmap)
			throws FileNotFoundException {
		SaveCollageTask collageTask = new SaveCollageTask(
				PhotoMirrorEffectScreen.this, finalBitmap);
		collageTask.execute();
	}

	private Point displaySize;
	private int canvasWidth;
	private int canvasHeight;
	private MirrorView mirrorView;
	/**
	 * Brush settings handed to each new ColorPicker. This stays null until onBrushSelected has run
	 * once.
	 */
	private BrushSettings drawParams;
	private DrawingObject drawingObject;
	private View topBarFreeHand;
	private LinearLayout layoutBottom;
	private LinearLayout layoutSeekBar;
	private LinearLayout textureLayout;

	/**
	 * Leaves draw mode and mirror mode so the new layer can be moved, then decodes the file. If
	 * decoding returns null, no layer is added. The layer is centred horizontally and placed using
	 * thirds vertically: a 1080 by 1500 view and a 400 by 300 bitmap give x = 540 - 200 = 340 and
	 * y = 500 - 100 = 400.
	 */
	private void loadBitmapFromFile(String textPath) {
		mirrorView.setFreHandDrawMode(false);
		mirrorView.setMirrorMode(false);
		Bitmap bitmap = BitmapFactory.decodeFile(textPath);

		if (bitmap != null) {
			BitmapSticker bitmapLayer = new BitmapSticker(bitmap, getResources());
			mirrorView.addLayer(bitmapLayer);

			int cx = mirrorView.getWidth() / 2 - (bitmap.getWidth() / 2);
			int cy = mirrorView.getHeight() / 3 - (bitmap.getHeight() / 3);
			int[] xy = { cx, cy };
			mirrorView.loadLayers(this, true, xy);
			mirrorView.invalidate();

		}

	}

	/**
	 * Shows a loading dialog, then decodes each path off the UI thread with loadImageSync. Paths
	 * that decode to null are skipped. Each decoded sticker is posted to the UI thread as it is
	 * ready, and those posts are queued before onPostExecute, which dismisses the dialog and
	 * redraws once at the end.
	 */
	private void loadStickers(final ArrayList<String> stickerPaths) {

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle("Please wait!");
		loadingDialog.setMessage("Loading..");
		loadingDialog.show();

		AsyncTask<Void, Void, Void> loadStickersTask = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				if (stickerPaths != null) {
					for (int index = 0; index < stickerPaths.size(); index++) {
						final Bitmap decodedSticker = ImageLoader
								.getInstance().loadImageSync(
										stickerPaths.get(index));

						if (decodedSticker != null) {
							final BitmapSticker bitmapLayer = new BitmapSticker(
									decodedSticker, getResources());
							// The board is changed on the UI thread, which draws it.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mirrorView.addLayer(bitmapLayer);

									// Uses the same placement as loadBitmapFromFile: centred
									// horizontally, one third down after subtracting a third of
									// the sticker's height.
									int cx = mirrorView.getWidth() / 2
											- (decodedSticker.getWidth() / 2);
									int cy = mirrorView.getHeight() / 3
											- (decodedSticker.getHeight() / 3);
									int[] xy = { cx, cy };
									mirrorView.loadLayers(PhotoMirrorEffectScreen.this,
											true, xy);
								}
							});
						}

					}

				}

				return null;
			};

			protected void onPostExecute(Void result) {

				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				mirrorView.invalidate();

				super.onPostExecute(result);
			}

		};

		loadStickersTask.execute();
	}

	/**
	 * Sorted names of the fonts that have a non-empty path, built by loadFontList from fontPaths.
	 */
	private ArrayList<String> fontKeys;
	/**
	 * Starts as the map from FontPathLoader, and the resource name-to-path pairs are then put into
	 * it.
	 */
	private HashMap<String, String> fontPaths;
	private String fontKeyArray[];
	private String fontPathArray[];

	/**
	 * Picks a random starting texture, then inflates one round thumbnail per TEXTURES entry into
	 * textureContainer. Each thumbnail's view id encodes its index, so a single listener shape can
	 * serve every item.
	 */
	private void populateTextureOptions() {
		Random randomGenerator = new Random();

		// nextInt(11) yields 0 to 10, so TEXTURES must hold at least eleven entries, and
		// only the first eleven can be the starting texture.
		final int randomTexture = randomGenerator
				.nextInt(11);

		textureResId = AppConstants.TEXTURES[randomTexture];

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int index = 0; index < AppConstants.TEXTURES.length; index++) {
			RelativeLayout textureItem = (RelativeLayout) inflater
					.inflate(R.layout.texture_item, null);
			// the view id carries the texture index, offset by 1000
			textureItem.setId(index + 1000);
			textureItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Reverses the id offset, so a view id of 1003 selects TEXTURES[3].
					int id = v.getId() - 1000;

					final int textureId = AppConstants.TEXTURES[id];

					textureResId = textureId;

					// Renders the texture against the current mask. In plain mode there is no
					// mask, so this returns null and the toast is shown instead.
					Bitmap texture = renderTextureWithMask(textureId);
					if (texture != null) {
						mirrorView.setTexture(texture);
						mirrorView.invalidate();
					} else {
						Toast.makeText(
								PhotoMirrorEffectScreen.this,
								R.string.unable_to_set_background_at_this_time,
								Toast.LENGTH_LONG).show();
					}

				}
			});

			RoundedImageView circularImageView = (RoundedImageView) textureItem
					.findViewById(R.id.circularImageView);
			circularImageView
					.setImageResource(AppConstants.TEXTURES[index]);

			textureContainer.addView(textureItem);
		}

	}

	/**
	 * Looks up the views, fixes the canvas size and registers two layout listeners. Each listener
	 * removes itself before doing any work, so it runs only once. The first sets the default brush
	 * after the parent is laid out, and the second loads the picture once mirrorView has a size.
	 */
	private void initViews() {

		parentDrawingLayout = (RelativeLayout) findViewById(R.id.parent_drawing_screen);
		plainMirrorButton = (ImageView) findViewById(R.id.imagrView_PlainMirror);
		threeDMirrorButton = (ImageView) findViewById(R.id.imagrView_3DMirror);
		textButton = (ImageView) findViewById(R.id.imagrView_Text);
		stickersButton = (ImageView) findViewById(R.id.imagrView_Stickers);
		mirrorTextureLayout = (LinearLayout) findViewById(R.id.linearLayoutForMirrorTexture);
		textureContainer = (LinearLayout) findViewById(R.id.containerTexturePhotoMirror);
		mirrorTextureLayout.setVisibility(View.GONE);
		mirrorTextureView = findViewById(R.id.imageview_photomirrorTexture);
		mirrorTextureView.setVisibility(View.GONE);
		savingDialog = new ProgressDialog(this);
		savingDialog.setMessage(getString(R.string.saving_image));
		savingDialog.setCancelable(false);
		launchIntent = getIntent();

		computeCanvasSize(this.getResources());
		mirrorMenuLayout = findViewById(R.id.mirrorEffectMenuLayout);
		layoutSeekBar = (LinearLayout) findViewById(R.id.seekbar_layout);

		MirrorPreferences
				.saveValue(getBaseContext(), String
						.valueOf(80));

		mirrorView = (MirrorView) findViewById(R.id.mirrorView);
		parentDrawingLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						parentDrawingLayout
								.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						// Sets the default brush: the colour from ColorPreferences, a size and
						// stroke of 15, the default style, and an alpha of 255 taken from opaque
						// red.
						PaintBrush drawingObject = new PaintBrush();
						drawingObject
								.setColor(ColorPreferences.getColor(PhotoMirrorEffectScreen.this));
						drawingObject.setBrushSize(15.0F);
						drawingObject.setStrokeWidth(15.0F);
						drawingObject.setBrushType(BrushStyles.DEFAULT_BRUSH);
						drawingObject.setAlpha(Color.alpha(Color.RED));
						mirrorView.setDrawingObject(drawingObject);
						mirrorView.invalidate();
					}
				});

		mirrorView.setOnTapListener(this);

		layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
		topBarFreeHand = findViewById(R.id.layouttopBarFreeHand);
		textureLayout = (LinearLayout) findViewById(R.id.textureLayout);
		displaySize = getDisplaySize(((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay());
		mirrorView.setFreHandDrawMode(false);
		mirrorView.setMirrorMode(true);
		mirrorView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Log.e("Inside", "View Tree Observer");
						mirrorView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						// Without a picture there is nothing to edit, so the activity shows a
						// toast and finishes. Otherwise the picture is scaled to fit the canvas
						// and shown as a left mirror, and MirrorEffectTask runs only when
						// MirrorSettings.cachedBitmap is already set.
						if (sourceBitmap != null) {
							sourceBitmap = ImageScaler
									.scale(sourceBitmap, canvasWidth,
											canvasHeight,
											ImageScaler.ScaleMode.FIT);
							mirrorView.setSourceBitmap(sourceBitmap);
							mirrorView.setTwoMirrorType(TwoMirrorType.LEFT_MIRROR);
							if (MirrorSettings.cachedBitmap != null) {
								new MirrorEffectTask(
										mirrorView,
										PhotoMirrorEffectScreen.this,
										MirrorDirection.LEFT,
										204, MirrorStyle.NORMAL)
										.execute("");

							}

						} else {
							Toast.makeText(PhotoMirrorEffectScreen.this,
									R.string.unable_to_load_bitmap,
									Toast.LENGTH_SHORT).show();
							PhotoMirrorEffectScreen.this.finish();
						}

					}
				});

		// The bar runs from 0 to 50, but values under 10 are raised to 10, so the brush size stays
		// between 10 and 50. For example, dragging to 4 gives a size of 10.
		brushSizeSeekBar = (SeekBar) findViewById(R.id.seekbar_brushsize);
		brushSizeSeekBar.setMax(50);
		int progress = 10;
		brushSizeSeekBar.setProgress(progress);
		brushSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			private int brushSize;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (progress < 10) {
					progress = 10;
				}

				brushSize = progress;

				mirrorView.setBrushSize(brushSize);

			}
		});
		// Shows the plain mirror options at start, with this activity as the listener, so picks
		// arrive in onMirrorSelected.
		TextureLayoutHelper
				.showOptions(this, textureLayout, this,
						MirrorSettings.plainMirrorLayout);

		loadFontList();

	}

	/**
	 * Pairs font_name[i] with font_path[i], so font_path needs at least as many entries as
	 * font_name. A resource pair replaces an existing entry with the same name. Names whose path
	 * is null or empty are dropped, and the rest are sorted in natural, case-sensitive String
	 * order.
	 */
	private void loadFontList() {
		fontKeys = new ArrayList<String>();
		fontPaths = FontPathLoader.getFontPaths();

		fontKeyArray = getResources().getStringArray(R.array.font_name);

		fontPathArray = getResources().getStringArray(R.array.font_path);

		for (int index = 0; index < fontKeyArray.length; index++) {
			fontPaths.put(fontKeyArray[index], fontPathArray[index]);
		}

		for (final String fontKey : fontPaths.keySet()) {
			String path = fontPaths.get(fontKey);
			if (!TextUtils.isEmpty(path)) {
				fontKeys.add(fontKey);

			}

		}

		Collections.sort(fontKeys);

	}

	/**
	 * Returns null when mirrorView has no mask. Otherwise it fills a mask-sized ARGB_8888 bitmap
	 * with the texture, repeated on both axes, so a 600 by 600 mask gives a 600 by 600 output.
	 * textureResId must name a bitmap drawable for the cast to succeed.
	 */
	protected Bitmap renderTextureWithMask(final int textureResId) {
		Bitmap mask = mirrorView.getMaskBitmap();

		if (mask == null) {
			return null;
		}

		int maskWidth = mask.getWidth();
		int maskHeight = mask.getHeight();

		Rect maskRect = new Rect(0, 0, maskWidth, maskHeight);

		BitmapDrawable texture = (BitmapDrawable) this.getResources()
				.getDrawable(textureResId);

		texture.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		Bitmap output = Bitmap.createBitmap(maskRect.width(),
				maskRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		texture.setBounds(maskRect);
		texture.draw(canvas);
		if (mask != null) {
			Paint paint = new Paint();
			paint.setDither(true);
			// DST_IN keeps the texture only where the mask has alpha, scaled by that alpha, so
			// fully transparent mask areas become transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawBitmap(mask, null, maskRect, paint);
		}

		return output;

	}

	/**
	 * A showing picker is hidden; otherwise a new one is built with the saved colour and current
	 * brush settings. A chosen colour is saved to ColorPreferences, and cancel keeps the old one.
	 * colorLayout is assigned only on the showing path.
	 */
	public void openColorPicker() {
		if (colorPicker == null || !colorPicker.isShowing()) {
			colorPicker = new ColorPicker(
					this, ColorPreferences.getColor(this),
					true, new ColorPicker.OnColorPickedListener() {
						public void onColorSelected(ColorPicker dialog,
								int color) {
							ColorPreferences.setColor(PhotoMirrorEffectScreen.this,
									color);
						}

						public void onCancel(ColorPicker dialog) {
						}
					}, this, drawParams);
		}
		if (colorPicker.isShowing()) {
			colorLayout.removeView(colorView);
			colorPicker.hide();
		} else {
			colorView = colorPicker.getView();
			colorLayout = (RelativeLayout) findViewById(R.id.colorRelative);
			colorLayout.setClickable(true);
			colorLayout.addView(colorView);
			colorPicker.show();
		}
	}

	@Override
	public void onBrushSelected(Object newObj) {
		// Copies the chosen brush's colour, type, stroke width (truncated to an int), mode and
		// alpha into a new BrushSettings, so the next picker opens with them. A null choice keeps
		// the previous settings.
		if (newObj != null) {
			mirrorView.setDrawingObject(newObj);
			drawingObject = (DrawingObject) newObj;
			selectedBrushColor = drawingObject.getColor();
			brushType = drawingObject.getBrushType();
			brushSize = (int) drawingObject.getStrokeWidth();
			brushMode = drawingObject.getBrushMode();
			brushOpacity = drawingObject.getAlpha();
			drawParams = new BrushSettings();
			drawParams.setColor(selectedBrushColor);
			drawParams.setBrushType(brushType);
			drawParams.setStrokeWidth(brushSize);
			drawParams.setBrushMode(brushMode);
			drawParams.setAlpha(brushOpacity);

		}
		// colorLayout is assigned only once the picker has been shown, so this relies on the
		// callback coming from that picker.
		colorLayout.setClickable(false);

	}

	@Override
	public void onTap(final Object item, final TouchPoint touchPoint) {

		// A BitmapSticker or a DrawingLayer gets the sticker_options list, and choosing the first
		// entry (index 0) removes that layer from mirrorView.
		if (item != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(PhotoMirrorEffectScreen.this);
			builder.setTitle(R.string.choose_your_option);
			if (item instanceof BitmapSticker) {

				builder.setItems(
						getResources().getStringArray(R.array.sticker_options),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {

									mirrorView.removeLayer(item);

									if (item instanceof ImageLayer) {
										mirrorView.invalidate();
									}

								}
							}
						});

			} else if (item instanceof DrawingLayer) {

				builder.setItems(
						getResources().getStringArray(R.array.sticker_options),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {

									mirrorView.removeLayer(item);

									if (item instanceof DrawingLayer) {
										mirrorView.invalidate();
									}

								}
							}
						});

			}
			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		}

	}

	/**
	 * Drops any 3D mask and returns to the left two-way mirror. Nothing here redraws the view.
	 */
	public void applyDefaultReflection(View view) {
		mirrorView.setMaskBitmap(null);
		mirrorView.setTwoMirrorType(TwoMirrorType.LEFT_MIRROR);
	}

	@Override
	public void onMirrorSelected(int resId) {
		maskResId = resId;
		new MirrorTask(this).execute();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes 0 and 1 match the text-art and sticker launches
		// in onClickText and onClickStickers.
		if (resultCode == RESULT_OK && data != null) {

			switch (requestCode) {

			case 0:
				String textImagePath = data.getStringExtra("textimgurl");
				if (textImagePath != null) {
					loadBitmapFromFile(textImagePath);
				}
				break;

			case 1:
				ArrayList<String> paths = data
						.getStringArrayListExtra("StickerpathList");
				if (paths != null) {
					loadStickers(paths);
				}
				break;

			default:
				break;

			}

		}

	}

	@Override
	public void onBackPressed() {

		// The picker is hidden or closed on every back press, and this does not use up the press:
		// the steps below still run.
		if (colorPicker != null && colorPicker.isShowing()) {
			colorLayout.setClickable(false);
			colorLayout.removeView(colorView);
			colorPicker.hide();

		}

		else if (colorPicker != null) {
			colorPicker.close();
		}

		// Each press undoes one level: first the mirror menu, then the freehand bar, and only then
		// leaving the screen. Leaving recycles the static picture, so a later launch has to supply
		// a new one.
		if (mirrorMenuLayout.isShown()) {
			mirrorMenuLayout.setVisibility(View.GONE);
			mirrorTextureLayout.setVisibility(View.GONE);
			plainMirrorButton.setImageResource(R.drawable.btn_plainmirrors_normal);
			threeDMirrorButton
					.setImageResource(R.drawable.btn_threedmioors_normal);
			findViewById(R.id.imageview_photomirrorsave).setVisibility(
					View.VISIBLE);
		} else if (topBarFreeHand.isShown()) {
			topBarFreeHand.setVisibility(View.GONE);
			layoutBottom.setVisibility(View.VISIBLE);
		} else {
			if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
				sourceBitmap.recycle();
				sourceBitmap = null;
			}

			if (com.app.ads.AdManager.isFullAdLoaded(getApplication())) {
				com.app.ads.AdManager.showFullAd();
			}
			super.onBackPressed();
		}

	}

	/**
	 * Colour, undo, redo and brush size all switch mirrorView to freehand mode. Done returns to
	 * the bottom bar, and the texture buttons clear the texture or open the texture panel. Save
	 * renders the final bitmap and hands it to SaveCollageTask.
	 */
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.imageViewColorbtn:
			mirrorView.setFreHandDrawMode(true);
			layoutSeekBar.setVisibility(View.INVISIBLE);
			openColorPicker();
			break;
		case R.id.imageViewUndoClick:
			mirrorView.setFreHandDrawMode(true);
			mirrorView.undo();
			layoutSeekBar.setVisibility(View.INVISIBLE);
			break;
		case R.id.imageViewRedoClick:
			mirrorView.setFreHandDrawMode(true);
			mirrorView.redo();
			layoutSeekBar.setVisibility(View.INVISIBLE);
			break;
		case R.id.imageViewBrushSize:
			mirrorView.setFreHandDrawMode(true);
			if (layoutSeekBar.isShown()) {
				layoutSeekBar.setVisibility(View.INVISIBLE);
			} else {
				layoutSeekBar.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.imageViewDoneClick:
			layoutBottom.setVisibility(View.VISIBLE);
			mirrorView.setFreHandDrawMode(false);
			layoutSeekBar.setVisibility(View.GONE);
			if (topBarFreeHand.isShown()) {
				topBarFreeHand.setVisibility(View.GONE);
			}
			break;
		case R.id.imageViewTextureNone:

			mirrorView.setTexture(null);
			mirrorView.invalidate();

			break;
		case R.id.imageview_photomirrorTexture:
			mirrorTextureView.setVisibility(View.GONE);
			findViewById(R.id.imageview_photomirrorsave).setVisibility(
					View.GONE);
			mirrorTextureLayout.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(),
					R.anim.top_to_bottom_anim_new));
			mirrorTextureLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.imageview_photomirrorsave:
			Bitmap finalBitmap = mirrorView.getFinalBitmap();
			try {
				saveFinalBitmap(finalBitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;

		}

	}

	/**
	 * If the menu is already open in 3D, this closes it. Otherwise, whether the menu is hidden or
	 * showing plain mirrors, it opens the 3D options and resets maskResId to frame_1. MirrorTask
	 * then keeps the stored mirror type and, because threeDMode is now true, applies the mask and
	 * texture.
	 */
	public void onClick3DMirrors(View v) {

		textButton.setImageResource(R.drawable.btn_text_normal);
		plainMirrorButton.setImageResource(R.drawable.btn_plainmirrors_normal);
		stickersButton.setImageResource(R.drawable.btn_stickers_normal);
		findViewById(R.id.imageview_photomirrorsave).setVisibility(
				View.VISIBLE);
		mirrorView.setFreHandDrawMode(false);
		mirrorView.setMirrorMode(true);

		if (mirrorMenuLayout.isShown()) {
			if (threeDMode) {

				mirrorTextureView.setVisibility(View.GONE);
				mirrorTextureLayout.setVisibility(View.GONE);
				mirrorMenuLayout.setVisibility(View.GONE);
				threeDMirrorButton
						.setImageResource(R.drawable.btn_threedmioors_normal);
				threeDMode = false;

			} else {
				mirrorTextureView.setVisibility(View.VISIBLE);
				mirrorMenuLayout.setVisibility(View.VISIBLE);
				threeDMirrorButton
						.setImageResource(R.drawable.btn_threedmioors_selected);

				threeDMode = true;

				TextureLayoutHelper
						.showOptions(this, textureLayout,
								this,
								MirrorSettings.threeDMirrorLayout);

				maskResId = R.drawable.frame_1;
				new MirrorTask(this).execute();

			}

		} else {
			mirrorTextureView.setVisibility(View.VISIBLE);
			mirrorMenuLayout.setVisibility(View.VISIBLE);
			threeDMirrorButton
					.setImageResource(R.drawable.btn_threedmioors_selected);

			threeDMode = true;

			TextureLayoutHelper
					.showOptions(this, textureLayout,
							this,
							MirrorSettings.threeDMirrorLayout);
			maskResId = R.drawable.frame_1;

			new MirrorTask(this).execute();

		}

	}

	public void saveMirrorImage(View view) {

	}

	/**
	 * Hides the texture panel with an animation and brings back the texture and save buttons.
	 */
	public void onClickDone(View view) {
		mirrorTextureView.setVisibility(View.VISIBLE);
		findViewById(R.id.imageview_photomirrorsave).setVisibility(
				View.VISIBLE);
		mirrorTextureLayout.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.bottom_to_up_anim_new));
		mirrorTextureLayout.setVisibility(View.GONE);
	}

	/**
	 * Resets every tool button, takes the draw colour from default shared preferences under
	 * "color_1" (white if that key is absent), switches to freehand mode and opens the colour
	 * picker.
	 */
	public void onClickDraw(View view) {
		findViewById(R.id.imageview_photomirrorsave).setVisibility(
				View.VISIBLE);
		mirrorTextureView.setVisibility(View.GONE);
		mirrorTextureLayout.setVisibility(View.GONE);
		threeDMirrorButton.setImageResource(R.drawable.btn_threedmioors_normal);
		plainMirrorButton.setImageResource(R.drawable.btn_plainmirrors_normal);
		textButton.setImageResource(R.drawable.btn_text_normal);
		stickersButton.setImageResource(R.drawable.btn_stickers_normal);
		threeDMode = false;
		mirrorMenuLayout.setVisibility(View.GONE);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PhotoMirrorEffectScreen.this);
		brushColor = prefs.getInt("color_1", Color.WHITE);
		mirrorView.setDrawColor(brushColor);
		mirrorView.setFreHandDrawMode(true);
		mirrorView.setMirrorMode(false);
		layoutBottom.setVisibility(View.GONE);
		topBarFreeHand.setVisibility(View.VISIBLE);
		topBarFreeHand.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(),
				R.anim.bottom_to_up_anim));
		openColorPicker();
	}

	/**
	 * If the plain menu is already showing, this hides it. Otherwise it shows the plain options
	 * and reruns MirrorTask with the current maskResId. Because threeDMode is false, MirrorTask
	 * clears the mask and texture: coming from 3D with frame_1, the stored mirror type is kept and
	 * the frame is removed.
	 */
	public void onClickMirrors(View v) {
		findViewById(R.id.imageview_photomirrorsave).setVisibility(
				View.VISIBLE);
		textButton.setImageResource(R.drawable.btn_text_normal);
		threeDMirrorButton.setImageResource(R.drawable.btn_threedmioors_normal);
		stickersButton.setImageResource(R.drawable.btn_stickers_normal);
		mirrorView.setFreHandDrawMode(false);
		mirrorView.setMirrorMode(true);
		mirrorTextureView.setVisibility(View.GONE);
		mirrorTextureLayout.setVisibility(View.GONE);

		if (mirrorMenuLayout.isShown() && !threeDMode) {
			mirrorMenuLayout.setVisibility(View.GONE);
			plainMirrorButton
					.setImageResource(R.drawable.btn_plainmirrors_normal);
			threeDMode = false;
		} else {
			mirrorMenuLayout.setVisibility(View.VISIBLE);
			plainMirrorButton
					.setImageResource(R.drawable.btn_plainmirrors_selected);
			threeDMode = false;
			TextureLayoutHelper
					.showOptions(this, textureLayout,
							this,
							MirrorSettings.plainMirrorLayout);

			new MirrorTask(this).execute();

		}

	}

	/**
	 * Leaves draw and mirror modes and opens the sticker picker with request code 1. The extras
	 * pass drawable ids for that screen's back, done and top-bar graphics.
	 */
	public void onClickStickers(View v) {
		findViewById(R.id.imageview_photomirrorsave).setVisibility(
				View.VISIBLE);
		mirrorTextureView.setVisibility(View.GONE);
		mirrorTextureLayout.setVisibility(View.GONE);
		threeDMirrorButton.setImageResource(R.drawable.btn_threedmioors_normal);
		plainMirrorButton.setImageResource(R.drawable.btn_plainmirrors_normal);
		textButton.setImageResource(R.drawable.btn_text_normal);
		stickersButton.setImageResource(R.drawable.btn_stickers_selected);
		threeDMode = false;
		mirrorMenuLayout.setVisibility(View.GONE);

		mirrorView.setFreHandDrawMode(false);

		mirrorView.setMirrorMode(false);

		Intent intent = new Intent(this,
				StickerCategoryActivity.class);
		intent.putExtra("back_button", R.drawable.ic_backarrow);
		intent.putExtra("done_button",
				R.drawable.selector_done_btn_large);
		intent.putExtra("top_bar", R.drawable.bg_tab);

		startActivityForResult(intent, 1);

	}

	/**
	 * Opens the text-art screen with request code 0. The extras pass drawable ids for its styling,
	 * turn off its ads and top bar, and include the current textureResId.
	 */
	public void onClickText(View v) {

		findViewById(R.id.imageview_photomirrorsave).setVisibility(
				View.VISIBLE);

		mirrorTextureView.setVisibility(View.GONE);
		mirrorTextureLayout.setVisibility(View.GONE);
		threeDMirrorButton.setImageResource(R.drawable.btn_threedmioors_normal);
		plainMirrorButton.setImageResource(R.drawable.btn_plainmirrors_normal);
		textButton.setImageResource(R.drawable.btn_text_selected);
		stickersButton.setImageResource(R.drawable.btn_stickers_normal);
		threeDMode = false;
		mirrorMenuLayout.setVisibility(View.GONE);

		Intent intent = new Intent(this,
				TextArtLibActivity.class);

		intent.putExtra(TextArtConstants.EXTRA_SHOW_TOP_BAR, false);
		intent.putExtra(TextArtConstants.EXTRA_BACK_BUTTON,
				R.drawable.ic_back);
		intent.putExtra(TextArtConstants.EXTRA_DONE_BUTTON,
				R.drawable.selector_done_sticker);
		intent.putExtra(TextArtConstants.EXTRA_TAB_SELECTED,
				R.drawable.tab_selectbackground_selected);
		intent.putExtra(TextArtConstants.EXTRA_TAB_BACKGROUND,
				R.drawable.tab_selectbackground_selected);
		intent.putExtra(TextArtConstants.EXTRA_SHOW_ADS, false);
		intent.putExtra(TextArtConstants.EXTRA_TEXTURE, textureResId);
		intent.putExtra(TextArtConstants.EXTRA_USE_TEXTURE, false);
		intent.putExtra(
				TextArtConstants.EXTRA_SEEKBAR_THUMB,
				R.drawable.thumb_txtart);
		intent.putExtra(TextArtConstants.EXTRA_SEEKBAR_BACKGROUND,
				R.drawable.bg_seekbar1);
		intent.putExtra(TextArtConstants.EXTRA_BACKGROUND, R.drawable.bg_main);
		intent.putExtra(TextArtConstants.EXTRA_FONT_SIZE_BACKGROUND,
				R.drawable.bg_fontsize_txtart);
		intent.putExtra(TextArtConstants.EXTRA_INPUT_FIELD, R.drawable.inputtextfield);

		startActivityForResult(intent, 0);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_mirror);
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		initViews();
		populateTextureOptions();
		if (com.app.ads.AdManager.isFullAdLoaded(getApplication())) {
			com.app.ads.AdManager.showFullAd();
		}

	}

	AdView adView = null;

	@Override
	protected void onDestroy() {

		// Recycles the bitmap shared through MirrorSettings and clears the reference, so no later
		// reader finds a recycled bitmap.
		if (MirrorSettings.cachedBitmap != null) {
			MirrorSettings.cachedBitmap.recycle();
			MirrorSettings.cachedBitmap = null;
		}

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

	public void onStart() {
		super.onStart();

	}

	public void onStop() {
		super.onStop();

	}

	/**
	 * After a two-way or four-way pick, one of these two fields is set and the other is null. A
	 * frame pick reuses whichever one is set. The starting state is a left two-way mirror.
	 */
	TwoMirrorType twoMirrorType = TwoMirrorType.LEFT_MIRROR;
	FourMirrorType fourMirrorType = null;

	/**
	 * Takes no real input and returns null. Its work is applying maskResId to mirrorView, and its
	 * ProgressDialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
	 */
	public class MirrorTask extends AsyncTask<Bitmap, Void, Bitmap> {

		private ProgressDialog progressDialog;

		public MirrorTask(Context context) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(PhotoMirrorEffectScreen.this
					.getString(R.string.loading));
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Bitmap... params) {

			// The mapping is posted to the UI thread, where mirrorView may be changed. The post is
			// queued before onPostExecute, so the mirror type is already set when the mask is
			// applied.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// m1 to m4 select the left, right, bottom and top two-way mirrors, and m5 and
					// m8 select the default and inverted four-way mirrors. frame_1 to frame_6
					// reapply the stored type. Any other id leaves mirrorView unchanged.
					if (maskResId == R.drawable.m1) {
						mirrorView.setTwoMirrorType(TwoMirrorType.LEFT_MIRROR);
						twoMirrorType = TwoMirrorType.LEFT_MIRROR;
						fourMirrorType = null;
					} else if (maskResId == R.drawable.m2) {
						mirrorView.setTwoMirrorType(TwoMirrorType.RIGHT_MIRROR);
						twoMirrorType = TwoMirrorType.RIGHT_MIRROR;
						fourMirrorType = null;
					} else if (maskResId == R.drawable.m3) {
						mirrorView.setTwoMirrorType(TwoMirrorType.BOTTOM_MIRROR);
						twoMirrorType = TwoMirrorType.BOTTOM_MIRROR;
						fourMirrorType = null;
					} else if (maskResId == R.drawable.m4) {
						mirrorView.setTwoMirrorType(TwoMirrorType.TOP_MIRROR);
						twoMirrorType = TwoMirrorType.TOP_MIRROR;
						fourMirrorType = null;
					} else if (maskResId == R.drawable.m5) {
						mirrorView
								.setFourMirrorType(FourMirrorType.FOUR_MIRROR_DEFAULT);
						fourMirrorType = FourMirrorType.FOUR_MIRROR_DEFAULT;
						twoMirrorType = null;
					} else if (maskResId == R.drawable.m8) {
						mirrorView
								.setFourMirrorType(FourMirrorType.FOUR_MIRROR_INVERTED);
						fourMirrorType = FourMirrorType.FOUR_MIRROR_INVERTED;
						twoMirrorType = null;
					} else if (maskResId == R.drawable.frame_1) {
						if (twoMirrorType != null) {
							mirrorView.setTwoMirrorType(twoMirrorType);
						} else {
							mirrorView.setFourMirrorType(fourMirrorType);
						}

					} else if (maskResId == R.drawable.frame_2) {
						if (twoMirrorType != null) {
							mirrorView.setTwoMirrorType(twoMirrorType);
						} else {
							mirrorView.setFourMirrorType(fourMirrorType);
						}
					} else if (maskResId == R.drawable.frame_3) {
						if (twoMirrorType != null) {
							mirrorView.setTwoMirrorType(twoMirrorType);
						} else {
							mirrorView.setFourMirrorType(fourMirrorType);
						}
					} else if (maskResId == R.drawable.frame_4) {
						if (twoMirrorType != null) {
							mirrorView.setTwoMirrorType(twoMirrorType);
						} else {
							mirrorView.setFourMirrorType(fourMirrorType);
						}
					} else if (maskResId == R.drawable.frame_5) {
						if (twoMirrorType != null) {
							mirrorView.setTwoMirrorType(twoMirrorType);
						} else {
							mirrorView.setFourMirrorType(fourMirrorType);
						}
					} else if (maskResId == R.drawable.frame_6) {
						if (twoMirrorType != null) {
							mirrorView.setTwoMirrorType(twoMirrorType);
						} else {
							mirrorView.setFourMirrorType(fourMirrorType);
						}
					}
				}
			});

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// In 3D mode, maskResId also serves as the mask image. In plain mode, both the mask
			// and the texture are cleared.
			if (threeDMode) {
				maskBitmap = BitmapFactory.decodeResource(getResources(),
						maskResId);

				mirrorView.setMaskBitmap(maskBitmap);

				// The mask must be set on the view first, because renderTextureWithMask reads it
				// back and returns null without one. textureResId holds a drawable id taken from
				// TEXTURES.
				Bitmap texture = renderTextureWithMask(textureResId);

				if (texture != null) {
					mirrorView.setTexture(texture);
				}

			} else {

				maskBitmap = null;
				mirrorView.setTexture(null);
				mirrorView.setMaskBitmap(maskBitmap);

			}

			mirrorView.invalidate();

			progressDialog.dismiss();

			super.onPostExecute(result);
		}

	}

}
