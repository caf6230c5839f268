// Stand-in for the maker's gallery library (com.km.gallerywithstickerlibrary, not available):
// the one-photo gallery. It lists the .jpg/.jpeg/.png files on the device storage; a tap returns
// RESULT_OK with the file path in "path".
package com.km.gallerywithstickerlibrary.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class GalleryTabActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> images = findImages(Environment.getExternalStorageDirectory());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, images));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("path", images.get(position)));
            finish();
        });
        setContentView(screen(this, getIntent().getStringExtra(GalleryConstants.EXTRA_TITLE), list, null));
    }

    /** The image files under dir and its sub-folders (hidden ones skipped), sorted by path. */
    public static ArrayList<String> findImages(File dir) {
        ArrayList<String> found = new ArrayList<>();
        collect(dir, found);
        Collections.sort(found);
        return found;
    }

    private static void collect(File dir, ArrayList<String> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collect(file, found);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                found.add(file.getAbsolutePath());
            }
        }
    }

    /** A vertical screen: the title (when given), the content filling the rest, then the bottom view (when given). */
    public static View screen(Activity activity, String title, View content, View bottom) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        if (title != null) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(20);
            titleView.setPadding(24, 24, 24, 24);
            root.addView(titleView);
        }
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (bottom != null) {
            root.addView(bottom);
        }
        return root;
    }
}
