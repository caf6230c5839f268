/*
 * Extends the drawing board with a list of template rectangles. The first addButton call creates
 * their add icons in list order, so each icon's index equals its rectangle's position. Later calls
 * add one icon each for newly cut areas.
 */
package com.km.photo.mixer.photocollagebuilder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The template filler's board: the photo frame builder's board on a saved template, whose areas
 * come from the template database and get their add buttons all at once.
 */
public class DrawViewTemplate extends DrawView {

    /**
     * Starts empty, so until setRectTemplatesShapeList is called, every addButton call adds just
     * one icon at p.
     */
    private List<RectF> templateRects = new ArrayList<>();

    public DrawViewTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The template areas, in image coordinates; addButton gives each one a button. */
    public void setRectTemplatesShapeList(ArrayList<RectF> rects) {
        // The caller's list itself is kept, not a copy.
        templateRects = rects;
    }

    /**
     * Gives every template area that has had no button yet a button at its centre, the area's
     * index being the button's. When all have one, adds a button at p (image coordinates) for a
     * newly cut area.
     */
    public void addButton(Bitmap icon, Point p) {
        if (iconCount < templateRects.size()) {
            // addIcon increments iconCount, which ends the loop. E.g. with three rects and no
            // icons yet, icons 0, 1 and 2 are placed at the rect centres and p is not used.
            while (iconCount < templateRects.size()) {
                RectF r = templateRects.get(iconCount);
                addIcon(icon, new Point((int) r.centerX(), (int) r.centerY()));
            }
        } else {
            // With three rects that already have icons, this icon gets index 3.
            addIcon(icon, p);
        }
    }
}
