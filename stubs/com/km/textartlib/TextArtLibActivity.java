// Stand-in for the maker's text-art library (com.km.textartlib, not available): a text field and
// a done button. Done renders the typed text in black on a transparent PNG in the app's files
// folder and returns RESULT_OK with the file path in "textimgurl". An empty text is refused with a
// toast.
package com.km.textartlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.kptrxfm.photo.maker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TextArtLibActivity extends Activity {

    private static final int PADDING = 8;

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        input = new EditText(this);
        Button done = new Button(this);
        done.setText(R.string.lib_done);
        int doneRes = getIntent().getIntExtra(TextArtConstants.EXTRA_DONE_BUTTON, 0);
        if (doneRes != 0) {
            done.setBackgroundResource(doneRes);
        }
        done.setOnClickListener(v -> onDone());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(input);
        root.addView(done);
        setContentView(root);
    }

    private void onDone() {
        String text = input.getText().toString();
        if (text.trim().isEmpty()) {
            Toast.makeText(this, R.string.lib_enter_text, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            File file = renderText(text);
            setResult(RESULT_OK, new Intent().putExtra("textimgurl", file.getAbsolutePath()));
            finish();
        } catch (IOException e) {
            Toast.makeText(this, R.string.lib_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** Draws the lines of text on a bitmap just big enough for them and writes it as a PNG. */
    private File renderText(String text) throws IOException {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40,
                getResources().getDisplayMetrics()));
        String[] lines = text.split("\n");
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float width = 1;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width) + 2 * PADDING,
                (int) Math.ceil(lineHeight * lines.length) + 2 * PADDING, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], PADDING, PADDING - metrics.ascent + i * lineHeight, paint);
        }
        File dir = new File(getFilesDir(), "textart");
        dir.mkdirs();
        File file = new File(dir, "text_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("PNG not written");
            }
        }
        return file;
    }
}
