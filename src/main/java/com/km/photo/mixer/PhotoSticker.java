/*
 * Adds to ImageLayer the file a photo came from and the frame slot it fills; the constructor sets
 * neither, so both read null until a setter runs.
 */
package com.km.photo.mixer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.km.photo.mixer.photomirror.ImageLayer;

/**
 * A photo on a board. It remembers its source file and, inside a frame, the slot it fills.
 */
public class PhotoSticker extends ImageLayer {

    private RectF frame;
    private String path;

    public PhotoSticker(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }

    public RectF getFrame() {
        return frame;
    }

    public void setFrame(RectF frame) {
        // The RectF is kept as given, so later changes to the passed object change this slot too.
        this.frame = frame;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
