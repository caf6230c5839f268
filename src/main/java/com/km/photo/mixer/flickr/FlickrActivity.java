/*
 * Keeps one list of photo URLs that the grid adapter, the click listener and the search task all
 * share. A search click reads the word and the base URL, then a SearchTask fetches and parses the
 * JSON off the main thread. onPostExecute, back on the main thread, replaces the list and
 * refreshes the grid. A tap sends the URL at that position to EditScreen.
 */
package com.km.photo.mixer.flickr;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.km.photo.mixer.photocollagebuilder.EditScreen;
import com.kptrxfm.photo.maker.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches photos on Flickr by a typed word and shows them in a grid. The picked photo opens in
 * the photo frame builder, which loads it by URL through the image loader. The service's base URL
 * (ending with "/") is the preference PREF_BASE_URL, by default R.string.flickr_base_url.
 */
public class FlickrActivity extends Activity {

    /**
     * Key in the default shared preferences; the value must end with a slash because the REST path
     * is appended directly.
     */
    public static final String PREF_BASE_URL = "flickr_base_url";

    private EditText searchText;
    /**
     * Touched only on the main thread: filled in onPostExecute and read by the adapter and the
     * click listener.
     */
    private final ArrayList<String> photoUrls = new ArrayList<String>();
    private PhotoAdapter photoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flickr);
        searchText = (EditText) findViewById(R.id.editTextSearch);
        GridView photoGrid = (GridView) findViewById(R.id.gridViewPhotos);
        photoAdapter = new PhotoAdapter();
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes photoUrls directly, since the adapter shows that list
                // in the same order.
                openPhoto(photoUrls.get(position));
            }
        });
    }

    public void onClickSearch(View view) {
        // Surrounding spaces are dropped, so a word made only of spaces counts as empty.
        String word = searchText.getText().toString().trim();
        if (word.length() == 0) {
            Toast.makeText(this, R.string.flickr_empty_word, Toast.LENGTH_SHORT).show();
            return;
        }
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(PREF_BASE_URL, getString(R.string.flickr_base_url));
        // Each click starts a new task; if two overlap, whichever finishes last decides what the
        // grid shows.
        new SearchTask(baseUrl).execute(word);
    }

    /** The builder's image-loader branch: not a local resource, not a template. */
    private void openPhoto(String url) {
        Intent intent = new Intent(this, EditScreen.class);
        intent.putExtra("galleryPath", url);
        intent.putExtra("isLocalPhotos", false);
        startActivity(intent);
    }

    /**
     * Calls flickr.photos.search asking for the medium-size URL of each photo (extras=url_m) and
     * returns those URLs, or null when the call or its answer fails.
     */
    private class SearchTask extends AsyncTask<String, Void, List<String>> {

        private final String baseUrl;

        SearchTask(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        @Override
        protected List<String> doInBackground(String... words) {
            HttpURLConnection connection = null;
            try {
                // URLEncoder form-encodes the word, so spaces become + and reserved characters are
                // percent-escaped; format=json with nojsoncallback=1 asks for bare JSON.
                URL url = new URL(baseUrl + "services/rest/?method=flickr.photos.search&extras=url_m"
                        + "&format=json&nojsoncallback=1&text=" + URLEncoder.encode(words[0], "UTF-8"));
                connection = (HttpURLConnection) url.openConnection();
                // An HTTP error status makes this throw IOException, which the catch below turns
                // into null.
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                // Reads the whole body in 4 KB chunks until the end of the stream.
                while ((count = in.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
                in.close();
                // Expects {photos: {photo: [...]}}; a missing key throws JSONException and the
                // search returns null.
                JSONArray photos = new JSONObject(body.toString("UTF-8")).getJSONObject("photos")
                        .getJSONArray("photo");
                List<String> urls = new ArrayList<String>();
                for (int i = 0; i < photos.length(); i++) {
                    // A single photo without url_m makes getString throw, so the whole result
                    // becomes null rather than partial.
                    urls.add(photos.getJSONObject(i).getString("url_m"));
                }
                return urls;
            } catch (IOException e) {
                return null;
            } catch (JSONException e) {
                return null;
            } finally {
                // Runs on success and on both failure paths, releasing the connection.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(List<String> urls) {
            // On failure the grid keeps the previous results.
            if (urls == null) {
                Toast.makeText(FlickrActivity.this, R.string.flickr_search_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            photoUrls.clear();
            photoUrls.addAll(urls);
            photoAdapter.notifyDataSetChanged();
            // An empty answer still clears the grid before the toast appears.
            if (urls.isEmpty()) {
                Toast.makeText(FlickrActivity.this, R.string.flickr_no_results, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photoUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return photoUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every cell this adapter creates is an ImageView, so a recycled view can be cast
            // back.
            ImageView photo = (ImageView) convertView;
            if (photo == null) {
                photo = new ImageView(FlickrActivity.this);
                photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Cells fill the column width and are a third of the screen width tall.
                photo.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().widthPixels / 3));
            }
            // Remote URLs go to the loader unchanged, and it fills the reused view asynchronously.
            ImageLoader.getInstance().displayImage(photoUrls.get(position), photo);
            return photo;
        }
    }
}
