/*
 * Browses the frame images listed in the "filePathList" extra, sorted ignoring case, in a
 * ViewPager that wraps around at both ends. Thumbnails of the neighbouring pages load into two
 * side ImageViews through the shared ImageLoader. A tap on the pager, told apart from a swipe by
 * the isSwiping flag, opens a portrait or landscape editor for the current frame. onClickSearch
 * opens FlickrActivity with the same mode flags. After a pause, the pager is rebuilt and returned
 * to the last opened frame, and the banner ad follows the activity lifecycle.
 */
package com.km.photo.mixer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.app.ads.AdManager;
import com.kptrxfm.photo.maker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.photo.mixer.adapter.FramePagerAdapter;
import com.km.photo.mixer.flickr.FlickrActivity;
import com.km.photo.mixer.freecollage.bean.FrameData;
import com.km.photo.mixer.freecollage.bean.FrameItem;
import com.km.photo.mixer.photocollagebuilder.EditLandscapeScreen;
import com.km.photo.mixer.photocollagebuilder.EditScreenTemplate;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FrameSelectionScreen extends Activity {

    /**
     * Sorted in place in onCreate; pager positions and thumbnails all follow this order.
     */
    ArrayList<String> filePaths;

    private ImageView prevImage, nextImage;

    /**
     * Last page reported by onPageSelected; wrapAround compares it with the two ends.
     */
    private int selectedPage;
    /**
     * Holds the previous scroll state, because it is stored only after handleScrollState has read
     * it.
     */
    private int scrollState;
    private ViewPager viewPager;
    private boolean isCollage;
    /**
     * Set by any scroll callback and cleared by the touch listener, so an ACTION_UP after a swipe
     * is not taken as a tap.
     */
    private boolean isSwiping;
    private ImageLoader imageLoader;
    private List<FrameItem> frames;
    boolean paused;
    int selectedIndex;
    private int frameCategory;
    FramePagerAdapter  pagerAdapter;
    private boolean pasteMode = false;
    AdView adView = null;

    private void setupPager() {

        pagerAdapter = new FramePagerAdapter(this, filePaths);

        pagerAdapter.prepare();


        viewPager.setAdapter(pagerAdapter);
        // Thumbnails are filled once here, before any scroll callback has run.
        refreshPreviews();
    }

    /**
     * The last page reads index size-2, or index 0 when there is one path. For 5 paths on page 4,
     * the previous thumbnail is index 3 and the next is index 0.
     */
    public void refreshPreviews() {
        String log;
        // filePaths must not be empty. On the first page, the previous thumbnail is the last path,
        // matching the pager's wrap-around.
        if (viewPager.getCurrentItem() == 0) {
            imageLoader.displayImage("file://" + filePaths.get(filePaths.size() - 1), prevImage);
            log = "One";
        } else {
            imageLoader.displayImage("file://" + filePaths.get(viewPager.getCurrentItem() - 1), prevImage);
            log = "two";
        }
        Log.e("Stage", log);
        if (viewPager.getCurrentItem() >= (filePaths.size() - 1)) {
            // Clears the next thumbnail before the loader fills it with the first path.
            nextImage.setImageResource(0);
            imageLoader.displayImage("file://" + filePaths.get(Math.max(0, filePaths.size() - 2)), prevImage);
            imageLoader.displayImage("file://" + filePaths.get(0), nextImage);
            log = "three";
        } else {
            Log.e("FrameSelection", "index" + viewPager.getCurrentItem());
            imageLoader.displayImage("file://" + filePaths.get(viewPager.getCurrentItem() + 1), nextImage);
            log = "four";
        }
        Log.e("Stage", log);
    }

    /**
     * A frame whose width is less than its height opens EditScreenTemplate. An equal or wider one opens
     * EditLandscapeScreen. frames is indexed by pager position, so it must follow the same order
     * as filePaths.
     */
    public void openEditor() {
        Intent intent;
        // Stored so that onResume can return to this page after the editor closes.
        selectedIndex = viewPager.getCurrentItem();

        if (frames.get(selectedIndex).getWidth() < frames.get(selectedIndex).getHeight()) {
            intent = new Intent(this, EditScreenTemplate.class);
        } else {
            intent = new Intent(this, EditLandscapeScreen.class);
        }
        intent.putExtra("frameindex", selectedIndex);
        intent.putExtra("isCollage", isCollage);
        intent.putExtra("galleryPath", filePaths.get(selectedIndex));
        intent.putExtra("isLocalPhotos", false);
        intent.putExtra("isFromTemplate", true);
        intent.putStringArrayListExtra("filePathList", filePaths);
        startActivity(intent);

    }

    @Override
    public void onBackPressed() {
        if (AdManager.isFullAdLoaded(getApplication())) {
            AdManager.showFullAd();
        }
        super.onBackPressed();
    }

    /**
     * Passes the collage, category and paste flags on unchanged; frame_category is 101 when the
     * starting intent lacked it.
     */
    public void onClickSearch(View view) {
        Intent intent = new Intent(this, FlickrActivity.class);
        intent.putExtra("isCollage", isCollage);
        intent.putExtra("frame_category", frameCategory);
        intent.putExtra("isForPaste", pasteMode);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_selection);

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        imageLoader = ImageLoader.getInstance();

        Intent intent = getIntent();
        pasteMode = intent.getBooleanExtra("paste_photo", false);
        isCollage = intent.getBooleanExtra("isCollage", false);
        frameCategory = intent.getIntExtra("frame_category", 101);

        viewPager = (ViewPager) findViewById(R.id.pager);
        nextImage = (ImageView) findViewById(R.id.imgView_nextImage);
        prevImage = (ImageView) findViewById(R.id.imgView_prevImage);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectedPage = position;
			}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Every scroll frame marks a swipe and refreshes the side thumbnails.
                isSwiping = true;
                refreshPreviews();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                handleScrollState(state);

                // Saved after handling, so isSettling sees the state before this one. IDLE after
                // SETTLING skips the wrap. IDLE straight after DRAGGING triggers it, for example
                // when a drag is released at an end the pager cannot move past.
                scrollState = state;
            }

            private void onPageIdle() {
                if (!isSettling()) {
                    wrapAround();
                }
            }

            private boolean isSettling() {
                return scrollState == ViewPager.SCROLL_STATE_SETTLING;
            }

            // jumps from one end of the pager to the other so paging loops
            private void wrapAround() {
                // With 5 pages, lastPos is 4, so page 0 jumps to 4 and page 4 jumps to 0. Passing
                // false skips the smooth scroll, so the jump is instant.
                final int lastPos = viewPager.getAdapter().getCount() - 1;
                if (selectedPage == 0) {
                    viewPager.setCurrentItem(lastPos, false);
                } else if (selectedPage == lastPos) {
                    viewPager.setCurrentItem(0, false);
                }
            }

            private void handleScrollState(final int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    onPageIdle();
                }
            }

        });
        // Every branch returns false, so the pager still receives the event and can scroll.
        viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				switch (action) {

					case MotionEvent.ACTION_DOWN:
						break;

					case MotionEvent.ACTION_UP:
						// An ACTION_UP with no scroll since the last reset counts as a tap;
						// performClick runs the click listener, which opens the editor.
						if (!isSwiping) {
							v.performClick();
							break;
						}
						return false;

					default:
						return false;
				}
				// Reached only after ACTION_DOWN or a tap. A swipe's ACTION_UP returns above and
				// leaves the flag for the next ACTION_DOWN to clear.
				isSwiping = false;
				return false;
			}
		});
        viewPager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openEditor();
            }
        });

        // Requires extras that carry filePathList. The list is sorted ignoring case before the
        // adapter receives it, so "b.png" follows "A.png".
        filePaths = getIntent().getExtras().getStringArrayList("filePathList");

        Collections.sort(filePaths, new Comparator<String>() {

            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }

        });

        frames = FrameData.frameList;
        setupPager();

        if (AdManager.isFullAdLoaded(getApplication())) {
            AdManager.showFullAd();
        }
    }

    @Override
    public void onDestroy() {
		if (filePaths.size() > 0) {
			filePaths.clear();
		}

		// The banner is paused in onPause, resumed in onResume and destroyed here.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
    }

    /**
     * Moves one page forward, wrapping from last to first; with 5 paths, index 4 goes to 0. Unlike
     * wrapAround, this uses setCurrentItem's default smooth scroll.
     */
    public void onNext(View view) {
        // increase index by one
        viewPager.setCurrentItem(viewPager.getCurrentItem() == filePaths.size() - 1 ? 0 : viewPager.getCurrentItem() + 1);
        if (AdManager.isFullAdLoaded(getApplication())) {
        	AdManager.showFullAd();
        }

    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        // Makes the next onResume rebuild the pager; the first resume after onCreate does not.
        paused = true;
        super.onPause();
    }

    /**
     * Moves one page back, wrapping from first to last; with 5 paths, index 0 becomes 5 - 1 = 4.
     */
    public void onPrevious(View view) {
        // decrease index by one
        viewPager.setCurrentItem((viewPager.getCurrentItem() == 0 ? filePaths.size() : viewPager.getCurrentItem()) - 1);
        if (AdManager.isFullAdLoaded(getApplication())) {
        	AdManager.showFullAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            paused = false;

            setupPager();
            // selectedIndex changes only in openEditor. After a pause for any other reason, the
            // pager returns to the last opened frame, or to page 0 if none was opened.
            viewPager.setCurrentItem(selectedIndex);
        }

        if (adView != null) {
            adView.resume();
        }

    }

}
