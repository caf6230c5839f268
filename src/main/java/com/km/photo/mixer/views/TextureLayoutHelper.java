/*
 * Rebuilds an option strip: it clears the given layout, inflates one item per drawable id, shows
 * that drawable in the item's image view and routes the item's click to the listener's
 * onMirrorSelected with the same id.
 */
package com.km.photo.mixer.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.photo.mixer.photomirror.MirrorView;
import com.kptrxfm.photo.maker.R;

/** Fills an option strip with drawable thumbnails. */
public class TextureLayoutHelper {

    /** Replaces the strip's content with one thumbnail per drawable id; a click reports that id. */
    public static void showOptions(Context context, LinearLayout layout,
                                   final MirrorView.BottomToolbarListener listener, int[] resIds) {
        // Clearing first makes repeated calls replace the strip rather than append to it; an empty
        // array leaves the strip empty.
        layout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (final int resId : resIds) {
            // Inflating with the layout as parent but attachToRoot false gives the item the
            // layout's params without adding it; addView below adds the items in array order.
            View item = inflater.inflate(R.layout.texture_item, layout, false);
            ((ImageView) item.findViewById(R.id.circularImageView)).setImageResource(resId);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMirrorSelected(resId);
                }
            });
            layout.addView(item);
        }
    }
}
