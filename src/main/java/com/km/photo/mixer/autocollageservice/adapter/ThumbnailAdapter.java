/*
 * Inflates itemLayout for each new cell, reuses recycled cells, and hands each path to the shared
 * ImageLoader, which fills the cell's imageViewThumbnail asynchronously.
 */
package com.km.photo.mixer.autocollageservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.kptrxfm.photo.maker.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid adapter over the saved-collage paths. It shows the caller's list itself, so clearing and
 * refilling that list followed by notifyDataSetChanged refreshes the grid.
 */
public class ThumbnailAdapter extends ArrayAdapter<String> {
	private final int itemLayout;

	public ThumbnailAdapter(Context context, int itemLayout, ArrayList<String> paths) {
		super(context, itemLayout, paths);
		this.itemLayout = itemLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		// The recycled cell is reused when the grid offers one; only new cells are inflated.
		if (item == null) {
			item = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
		}
		ImageView thumbnail = (ImageView) item.findViewById(R.id.imageViewThumbnail);
		ImageLoader.getInstance().displayImage("file://" + getItem(position), thumbnail);
		return item;
	}
}
