/*
 * Shows a list of image files as pages to swipe through. The pager only sees the uris snapshot
 * that prepare builds, so prepare must run after the path list is filled and again after it
 * changes; until then getCount is 0. Each page view is its own key object, made in instantiateItem
 * and removed in destroyItem.
 */
package com.km.photo.mixer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per frame file, each an ImageView filled by the image loader.
 */
public class FramePagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> paths;
    private final List<String> uris = new ArrayList<String>();

    public FramePagerAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    /**
     * Takes the pages from the paths as they are now. The caller may clear its list later (the
     * browser does so in onDestroy) without the pager seeing a change it was not told of.
     */
    public void prepare() {
        uris.clear();
        for (String path : paths) {
            uris.add("file://" + path);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return uris.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The loader fills the page when its image is ready; this method returns without waiting.
        ImageLoader.getInstance().displayImage(uris.get(position), page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key, so a view matches only the object made for it.
        return view == object;
    }
}
