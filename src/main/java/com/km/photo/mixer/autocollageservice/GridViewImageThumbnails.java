/*
 * Lists every file in the thumbnail folder on external storage in a grid and opens
 * CollageEditingActivity for a tapped entry, passing its absolute path as "collage_path". The list
 * given to the adapter is cleared and refilled in onResume, so returning after a delete or move in
 * the editor shows the folder as it is now. onCreate only builds the empty list, the adapter and
 * the click handler, and loads ads.
 */
package com.km.photo.mixer.autocollageservice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.kptrxfm.photo.maker.R;
import com.km.photo.mixer.autocollageservice.adapter.ThumbnailAdapter;

import java.io.File;
import java.util.ArrayList;

public class GridViewImageThumbnails extends AppCompatActivity {
    private GridView gridView;
    private ThumbnailAdapter thumbnailAdapter;
    private String selectedPath;
    /**
     * Filled only in onResume; onItemClick indexes into it by grid position, so it must match what
     * the grid shows.
     */
    private ArrayList<String> thumbnailPaths;

    @Override
    public void onBackPressed() {
        // With an ad loaded, a back press only shows the ad and does not leave the screen.
        if (com.app.ads.AdManager.isFullAdLoaded(getApplication())) {
            com.app.ads.AdManager.showFullAd();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_creations);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        selectedPath = getIntent().getStringExtra("collage_path");

        // With no path passed in, this falls back to the first name file.list() returns, which is
        // a bare file name and not a full path.
        if (selectedPath == null) {
            String path = Environment.getExternalStorageDirectory().toString()
                    + getString(R.string.image_path_thumbnail);
            File file = new File(path);
            String[] children = file.list();
            // file.list() returns null when the folder is missing or unreadable, leaving
            // selectedPath null.
            if (children != null && children.length > 0) {
                selectedPath = children[0];
            }
        }

        thumbnailPaths = new ArrayList<String>();
        gridView = (GridView) findViewById(R.id.gridViewThumnails);
        thumbnailAdapter = new ThumbnailAdapter(this,
                R.layout.item_thumbnail, thumbnailPaths);
        gridView.setAdapter(thumbnailAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(GridViewImageThumbnails.this,
                        CollageEditingActivity.class);
                // position is the grid index, which matches the order onResume added the files.
                selectedPath = thumbnailPaths.get(position);
                intent.putExtra("collage_path", selectedPath);
                startActivity(intent);
            }
        });
        com.app.ads.AdManager.loadAd(this.getApplication());
        com.app.ads.AdHelper.loadAds(this, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Home is handled by onBackPressed, and the item is still passed on to super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Clearing first keeps entries from repeating each time the screen resumes.
        thumbnailPaths.clear();
        String path = Environment.getExternalStorageDirectory().toString()
                + getString(R.string.image_path_thumbnail);
        File directory = new File(path);
        File[] files = directory.listFiles();
        // listFiles returns null when the folder does not exist, which leaves the grid empty.
        if (files != null) {
            for (File image : files) {
                thumbnailPaths.add(image.getAbsolutePath());
            }
        }
        thumbnailAdapter.notifyDataSetChanged();
        super.onResume();
    }

}
