// Stand-in for the maker's gallery library (com.km.gallerywithstickerlibrary, not available):
// the sticker picker. It shows the sticker images it ships (R.drawable.sticker_*); a tap ticks or
// unticks one, and the done button copies the ticked ones to PNG files in the app's files folder
// and returns RESULT_OK with their file:// URIs (the callers load them with the image loader) in
// "StickerpathList".
package com.km.gallerywithstickerlibrary.sticker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.kptrxfm.photo.maker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class StickerCategoryActivity extends Activity {

    private static final int[] STICKERS = {R.drawable.sticker_circle, R.drawable.sticker_diamond,
            R.drawable.sticker_triangle};
    private static final int CHOSEN_COLOR = 0xFF90CAF9;

    private final boolean[] chosen = new boolean[STICKERS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout row = new LinearLayout(this);
        for (int i = 0; i < STICKERS.length; i++) {
            final int index = i;
            ImageView sticker = new ImageView(this);
            sticker.setImageResource(STICKERS[i]);
            sticker.setPadding(16, 16, 16, 16);
            sticker.setOnClickListener(v -> {
                chosen[index] = !chosen[index];
                v.setBackgroundColor(chosen[index] ? CHOSEN_COLOR : Color.TRANSPARENT);
            });
            row.addView(sticker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        Button done = new Button(this);
        done.setText(R.string.lib_done);
        int doneRes = getIntent().getIntExtra("done_button", 0);
        if (doneRes != 0) {
            done.setBackgroundResource(doneRes);
        }
        done.setOnClickListener(v -> onDone());
        setContentView(GalleryTabActivity.screen(this, null, row, done));
    }

    private void onDone() {
        ArrayList<String> paths = new ArrayList<>();
        File dir = new File(getFilesDir(), "stickers");
        dir.mkdirs();
        for (int i = 0; i < STICKERS.length; i++) {
            if (!chosen[i]) {
                continue;
            }
            File file = new File(dir, getResources().getResourceEntryName(STICKERS[i]) + ".png");
            try (InputStream in = getResources().openRawResource(STICKERS[i]);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                paths.add(Uri.fromFile(file).toString());
            } catch (IOException e) {
                Log.e("StickerCategory", "cannot write " + file, e);
            }
        }
        if (paths.isEmpty()) {
            Toast.makeText(this, R.string.lib_choose_one, Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList", paths));
        finish();
    }
}
