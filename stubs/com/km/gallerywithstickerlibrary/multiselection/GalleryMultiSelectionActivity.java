// Stand-in for the maker's gallery library (com.km.gallerywithstickerlibrary, not available):
// the several-photo gallery. It lists the image files on the device storage, lets the user tick
// up to GalleryConstants.MAX_SELECTION of them, and the done button returns RESULT_OK with their
// paths (in list order) in "arrayImage".
package com.km.gallerywithstickerlibrary.multiselection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.kptrxfm.photo.maker.R;

import java.util.ArrayList;

public class GalleryMultiSelectionActivity extends Activity {

    private ListView list;
    private ArrayList<String> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final int maxSelection = intent.getIntExtra(GalleryConstants.MAX_SELECTION, Integer.MAX_VALUE);
        images = GalleryTabActivity.findImages(Environment.getExternalStorageDirectory());
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, images));
        // The tap has already ticked the row; one too many is unticked again.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (list.getCheckedItemCount() > maxSelection) {
                list.setItemChecked(position, false);
                Toast.makeText(this, getString(R.string.lib_max_selection, maxSelection), Toast.LENGTH_SHORT).show();
            }
        });
        Button done = new Button(this);
        done.setText(R.string.lib_done);
        int doneRes = intent.getIntExtra(GalleryConstants.DONE_BUTTON_RES, 0);
        if (doneRes != 0) {
            done.setBackgroundResource(doneRes);
        }
        done.setOnClickListener(v -> onDone());
        setContentView(GalleryTabActivity.screen(this, intent.getStringExtra(GalleryConstants.EXTRA_TITLE), list, done));
    }

    private void onDone() {
        ArrayList<String> chosen = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < images.size(); i++) {
            if (checked.get(i)) {
                chosen.add(images.get(i));
            }
        }
        if (chosen.isEmpty()) {
            Toast.makeText(this, R.string.lib_choose_one, Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("arrayImage", chosen));
        finish();
    }
}
