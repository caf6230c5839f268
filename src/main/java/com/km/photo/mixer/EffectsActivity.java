/*
 * Loads the image named by the "inputpath" extra into an EffectsView and offers a row of effect
 * buttons built from AppConstants. Each button is tied through its icon resource to an effect code
 * (1 sepia, 2 black-and-white, 3 blue, 4 green, 5 red). An ImageEffectTask computes the effect off
 * the UI thread while a progress dialog shows. The Done button writes the view's current bitmap as
 * JPEG to the "savepath" extra and finishes. Screen orientation is fixed from an intent extra, and
 * a full-screen ad is shown, when loaded, on opening, on back and on done.
 */
package com.km.photo.mixer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ads.AdManager;
import com.kptrxfm.photo.maker.R;
import com.km.photo.mixer.util.BitmapDecoder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class EffectsActivity extends Activity implements View.OnClickListener {

    private EffectsView effectsView;
    private String inputPath;

    private static File stickerDir;

    private RelativeLayout categoryLayout;
    private LinearLayout categoryContainer;

    /**
     * Used once, to pass half of each screen dimension as the requested decode size.
     */
    private Point screenSize;

    /**
     * The decoded original. Every effect starts from this bitmap rather than from the previous
     * result, so picking a second effect replaces the first instead of stacking on it.
     */
    private Bitmap sourceBitmap;

    private boolean landscape;
    private String savePath;

    /**
     * Created at the end of onCreate and shown by ImageEffectTask.onPreExecute. This works because
     * effect buttons can only be clicked after onCreate returns.
     */
    ProgressDialog progressDialog = null;

    /**
     * Display.getSize is missing on older platform versions, so the NoSuchMethodError falls back
     * to the deprecated getWidth and getHeight.
     */
    @SuppressLint("NewApi")
    @Deprecated
    private static Point getScreenSize(final Display display) {
        final Point screenSize = new Point();
        try {
            display.getSize(screenSize);
        } catch (final NoSuchMethodError ignore) {
            screenSize.x = display.getWidth();
            screenSize.y = display.getHeight();
        }
        return screenSize;
    }

    /**
     * Adds one clickable item per AppConstants.EFFECT_ICONS entry, labelled from EFFECT_NAMES at
     * the same index, so EFFECT_NAMES must be at least as long as EFFECT_ICONS.
     */
    private void loadCategories() {
        categoryLayout.setVisibility(View.VISIBLE);
        RelativeLayout rl;
        LayoutInflater inf = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < AppConstants.EFFECT_ICONS.length; i++) {
            rl = (RelativeLayout) inf.inflate(R.layout.item_effect, null);
            // The view id encodes the array index as 1000 + i, which the click handler reverses.
            // For example, the third item gets id 1002 and looks up EFFECT_ICONS[2].
            rl.setId(1000 + i);
            rl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int clickedId = v.getId();
                    // Effects are matched by icon resource, not by position, so reordering the
                    // arrays keeps each icon tied to its effect. An icon with no case shows the
                    // effect-not-available toast.
                    switch (AppConstants.EFFECT_ICONS[clickedId - 1000]) {
                        case com.kptrxfm.photo.maker.R.drawable.selector_effect_blackwhite:
                            // A new task is created for each click, since an AsyncTask instance
                            // can execute only once.
                            new ImageEffectTask().execute(2);
                            break;
                        case com.kptrxfm.photo.maker.R.drawable.selector_effect_blue:
                            new ImageEffectTask().execute(3);
                            break;
                        case com.kptrxfm.photo.maker.R.drawable.selector_effect_green:
                            new ImageEffectTask().execute(4);
                            break;
                        case com.kptrxfm.photo.maker.R.drawable.selector_effect_red:
                            new ImageEffectTask().execute(5);
                            break;
                        case com.kptrxfm.photo.maker.R.drawable.selector_effect_sepia:
                            new ImageEffectTask().execute(1);
                            break;
                        default:
                            Toast.makeText(getBaseContext(), com.kptrxfm.photo.maker.R.string.effect_not_available, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
            TextView text = (TextView) rl.findViewById(com.kptrxfm.photo.maker.R.id.textView_cat_name);
            text.setText(AppConstants.EFFECT_NAMES[i]);

            ImageView imageView = (ImageView) rl.findViewById(com.kptrxfm.photo.maker.R.id.imageViewCategoryIcon);
            imageView.setImageResource(AppConstants.EFFECT_ICONS[i]);

            categoryContainer.addView(rl);

        }
    }

    /**
     * onPreExecute shows the progress dialog on the UI thread, doInBackground runs applyEffect on
     * a worker thread, and onPostExecute hands the result to showResult back on the UI thread. The
     * single parameter is the effect code.
     */
    class ImageEffectTask extends AsyncTask<Integer, Bitmap, Bitmap> {


        /**
         * Returns null for code 0, for a missing source bitmap, or when an effect runs out of
         * memory. Any other code without a case returns the original unchanged, because bm starts
         * as the source.
         */
        protected Bitmap applyEffect(Integer... params) {
            int type = params[0];
            if (type == 0) {
                return null;
            }
            Bitmap bm = null;
            Bitmap srcBitmap = sourceBitmap;
            if (srcBitmap != null) {
                bm = srcBitmap;
                switch (type) {
                    case 1:
                        try {
                            bm = ImageEffects.applySepia(srcBitmap);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            return null;
                        }
                        break;
                    case 2:
                        try {
                            bm = ImageEffects.applyBlackWhite(srcBitmap);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            return null;
                        }
                        break;

                    case 3:
                        try {
                            bm = ImageEffects.applyBlue(srcBitmap);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            return null;
                        }

                        break;
                    case 4:
                        try {
                            bm = ImageEffects.applyGreen(srcBitmap);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            return null;
                        }
                        break;
                    case 5:
                        try {
                            bm = ImageEffects.applyRed(srcBitmap);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            return null;
                        }
                        break;
                }

            }

            return bm;
        }

        /**
         * The dialog is dismissed even when bm is null, so a failed effect does not leave it on
         * screen; the view then keeps the image it already showed.
         */
        protected void showResult(Bitmap bm) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (bm != null) {

                effectsView.setBitmap(bm);
                effectsView.invalidate();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showResult(result);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            return applyEffect(params);
        }

    }

    /**
     * Writes JPEG at quality 100. An IOException is logged, and false tells the caller that nothing
     * was written.
     */
    private boolean saveBitmap(Bitmap bm) {

        Uri saveUri = Uri.fromFile(new File(savePath));
        if (saveUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = getContentResolver().openOutputStream(saveUri);
                if (outputStream != null) {
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                }
            } catch (IOException ex) {
                Log.e("KM", "Cannot open file: " + saveUri, ex);
                return false;
            } finally {
                // Any exception from close is ignored, including the NullPointerException raised
                // when openOutputStream failed and left the stream null.
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    /**
     * Finishes without calling setResult, so the caller receives the default RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {

        if (AdManager.isFullAdLoaded(getApplication())) {
            AdManager.showFullAd();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.kptrxfm.photo.maker.R.id.imageButtonActivityEffectsDone:
                // Saves whatever the view currently holds, either an effect result or the
                // original. RESULT_OK is set only when the write succeeded.
                if (saveBitmap(effectsView.getBitmap())) {
                    setResult(RESULT_OK);
                }
                // The ad is shown before finish, whether or not the save succeeded.
                if (AdManager.isFullAdLoaded(getApplication())) {
                    AdManager.showFullAd();
                }
                finish();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);



    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must be called before setContentView, which is why the title and
        // fullscreen settings come first.
        setContentView(R.layout.activity_effects);

        // get the intent data
        Intent intent = getIntent();
        if(intent != null) {
            landscape = intent.getBooleanExtra(AppConstants.EXTRA_IS_LANDSCAPE, false);
            Log.e("StickerCategory", "Orientation:" + landscape);
            // A missing or false EXTRA_IS_LANDSCAPE extra locks the screen to portrait.
            if (landscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        }


        // Both AppConstants directories are created, with any parent folders, when they do not yet
        // exist.
        stickerDir = new File(AppConstants.STICKER_DIRECTORY);
        if (!stickerDir.exists()) {
            stickerDir.mkdirs();
        }

        File mainDir = new File(AppConstants.MAIN_DIRECTORY);
        if (!mainDir.exists()) {
            mainDir.mkdirs();
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            inputPath = extras.getString("inputpath");
            savePath = extras.getString("savepath");
            // A missing "inputpath" extra sets RESULT_CANCELED and asks the activity to finish.
            if (inputPath == null) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }

        effectsView = (EffectsView) findViewById(R.id.sticker);

        categoryLayout = (RelativeLayout) findViewById(com.kptrxfm.photo.maker.R.id.layoutCategory);
        categoryContainer = (LinearLayout) findViewById(com.kptrxfm.photo.maker.R.id.containerCategory);

        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenSize = getScreenSize(display);

        // Half the screen size is requested; for example, a 1080 by 1920 screen passes 540 and 960
        // to BitmapDecoder.
        sourceBitmap = BitmapDecoder.decodeFile(getBaseContext(), inputPath, screenSize.x / 2, screenSize.y / 2);
        effectsView.setBitmap(sourceBitmap);
        effectsView.invalidate();

        Log.e("Sticker", "onCreate");

        // Runs after categoryLayout and categoryContainer are looked up, since loadCategories
        // writes into both.
        loadCategories();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(com.kptrxfm.photo.maker.R.string.please_wait);
        progressDialog.setMessage(getString(com.kptrxfm.photo.maker.R.string.applying_effect));
        if (AdManager.isFullAdLoaded(getApplication())) {
            AdManager.showFullAd();
        }

    }

}
