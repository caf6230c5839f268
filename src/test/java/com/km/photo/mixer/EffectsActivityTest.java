/*
 * Robolectric tests for the effects screen. They cover applying effects from its icon rows and
 * saving the result, redrawing the view when the bitmap changes shape, and cancelling when no
 * input is given. The activity reads the paths from the inputpath and savepath extras. Each row is
 * found by view id 1000 plus the index of its icon in AppConstants.EFFECT_ICONS.
 */
package com.km.photo.mixer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.kptrxfm.photo.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void tap(Activity a, int row) {
        // Row views carry id 1000 plus their row index; idling the main looper lets work posted by
        // the click run before the test asserts.
        a.findViewById(1000 + row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks the index up by icon, so the test does not depend on row order; an icon without a row
     * fails the test.
     */
    private int row(int icon) {
        for (int i = 0; i < AppConstants.EFFECT_ICONS.length; i++) {
            if (AppConstants.EFFECT_ICONS[i] == icon) return i;
        }
        throw new AssertionError("no row for icon " + icon);
    }

    @Test
    public void sepiaReplacesRedOnTheOriginalAndDoneSavesIt() throws Exception {
        // Running async tasks inline makes the effect and save work finish within the clicks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File in = new File(app.getFilesDir(), "in.png");
        File out = new File(app.getFilesDir(), "out.jpg");
        Bitmap src = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream os = new FileOutputStream(in)) {
            src.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        Intent i = new Intent(app, EffectsActivity.class)
                .putExtra("inputpath", in.getPath()).putExtra("savepath", out.getPath());
        EffectsActivity a = Robolectric.buildActivity(EffectsActivity.class, i).setup().get();

        // Red first, then sepia: the expected pixel shows that sepia is applied to the original
        // image, not on top of red's result.
        tap(a, row(R.drawable.selector_effect_red));
        tap(a, row(R.drawable.selector_effect_sepia));
        a.findViewById(R.id.imageButtonActivityEffectsDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        // Sepia of (40,120,200) is about (145,129,101); on top of red's (40,60,100) it would be (80,...).
        int p = BitmapFactory.decodeFile(out.getPath()).getPixel(10, 10);
        // The tolerance of 4 per channel allows for JPEG compression of the saved file.
        assertEquals(145, Color.red(p), 4);
        assertEquals(129, Color.green(p), 4);
        assertEquals(101, Color.blue(p), 4);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWideImageAfterATallOneFillsTheWidth() {
        // The tall 50x100 bitmap is drawn first. The wide 100x50 one that follows must then reach
        // the left edge at mid height, so pixel (2,50) has to be blue.
        EffectsView view = new EffectsView(app);
        view.layout(0, 0, 100, 100);
        Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.setBitmap(Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888));
        view.draw(new Canvas(shown));
        Bitmap wide = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        view.setBitmap(wide);
        view.draw(new Canvas(shown));
        assertEquals(Color.BLUE, shown.getPixel(2, 50));
    }

    @Test
    public void extrasWithoutInputPathCancel() {
        Intent i = new Intent(app, EffectsActivity.class).putExtra("savepath", "x.jpg");
        // Only create is run: a missing inputpath must already finish the activity with
        // RESULT_CANCELED during onCreate.
        EffectsActivity a = Robolectric.buildActivity(EffectsActivity.class, i).create().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
