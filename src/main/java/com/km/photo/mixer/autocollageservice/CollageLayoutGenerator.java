/*
 * Pure arithmetic on the board size with no shared state. getPositions handles the zero and one
 * photo cases, normalises the index and delegates to one of four private builders. Each builder
 * appends exactly count points to the list it is given. Centres are in board pixels, rounded to
 * whole numbers.
 */
package com.km.photo.mixer.autocollageservice;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the photos of a collage: one centre point per photo on a board of the given size. The
 * layout index (the "index" stored with a collage) picks the arrangement; any int is accepted and
 * taken modulo the number of arrangements. A single photo always sits in the middle.
 */
public class CollageLayoutGenerator {

    /** Grid, two staggered columns, ring around a centre photo, cascade. */
    public static final int LAYOUT_COUNT = 4;

    /**
     * Returns exactly count centres (none for count <= 0). For a 1080x1920 board, 2 photos in the
     * grid layout get (540, 480) and (540, 1440).
     */
    public static List<Point> getPositions(int width, int height, int count, int index) {
        List<Point> positions = new ArrayList<Point>();
        if (count <= 0) {
            return positions;
        }
        if (count == 1) {
            positions.add(new Point(width / 2, height / 2));
            return positions;
        }
        // Keeps negative indexes in range: index -1 gives ((-1 % 4) + 4) % 4 = 3, which is the
        // cascade.
        switch (((index % LAYOUT_COUNT) + LAYOUT_COUNT) % LAYOUT_COUNT) {
            case 0:
                addGrid(positions, width, height, count);
                break;
            case 1:
                addStaggered(positions, width, height, count);
                break;
            case 2:
                addRing(positions, width, height, count);
                break;
            default:
                addCascade(positions, width, height, count);
                break;
        }
        return positions;
    }

    /** Rows of equal cells; the column count follows the board's shape, the last row is centred. */
    private static void addGrid(List<Point> out, int width, int height, int count) {
        // Columns grow with the board's width-to-height ratio, and Math.max(1, height) avoids a
        // division by zero. For 5 photos on 1080x1920, sqrt(5 * 0.5625) is about 1.68, which
        // rounds to 2 columns and 3 rows of 540x640 cells.
        int cols = Math.round((float) Math.sqrt(count * (float) width / Math.max(1, height)));
        cols = Math.max(1, Math.min(cols, count));
        int rows = (count + cols - 1) / cols;
        float cellW = (float) width / cols;
        float cellH = (float) height / rows;
        for (int i = 0; i < count; i++) {
            int row = i / cols;
            // Only the last row can be short, and it is centred: with the numbers above, photo 4
            // is alone, left is 270 and its centre is (540, 1600).
            int inRow = Math.min(cols, count - row * cols);
            float left = (width - inRow * cellW) / 2f;
            out.add(new Point(Math.round(left + (i % cols + 0.5f) * cellW),
                    Math.round((row + 0.5f) * cellH)));
        }
    }

    /** Two columns; the right one is shifted down by half a row. */
    private static void addStaggered(List<Point> out, int width, int height, int count) {
        int rows = (count + 1) / 2;
        // The height is split into rows plus half a row so the shifted right column still fits: 3
        // photos on 1080x1920 give rowH 768 and centres (270, 384), (810, 768) and (270, 1152).
        float rowH = height / (rows + 0.5f);
        for (int i = 0; i < count; i++) {
            int col = i % 2;
            out.add(new Point(Math.round(width * (0.25f + 0.5f * col)),
                    Math.round(rowH * (i / 2 + 0.5f + 0.5f * col))));
        }
    }

    /** The first photo in the middle, the others evenly on an ellipse starting at the top. */
    private static void addRing(List<Point> out, int width, int height, int count) {
        out.add(new Point(width / 2, height / 2));
        int around = count - 1;
        for (int i = 0; i < around; i++) {
            // Angles start at -PI/2, the top on a y-down screen, and step evenly; with 2 photos on
            // 1080x1920 the second lands at (540, 326).
            double a = -Math.PI / 2 + 2 * Math.PI * i / around;
            out.add(new Point((int) Math.round(width / 2.0 + 0.33 * width * Math.cos(a)),
                    (int) Math.round(height / 2.0 + 0.33 * height * Math.sin(a))));
        }
    }

    /** From the upper left to the lower right, alternately nudged left and right. */
    private static void addCascade(List<Point> out, int width, int height, int count) {
        for (int i = 0; i < count; i++) {
            // count is at least 2 here, so count - 1 is never zero; t runs from 0 for the first
            // photo to 1 for the last.
            float t = (float) i / (count - 1);
            // Even photos move left and odd ones right by a tenth of the width: 2 photos on
            // 1080x1920 land at (216, 288) and (864, 1632).
            float nudge = (i % 2 == 0 ? -0.1f : 0.1f) * width;
            out.add(new Point(Math.round(width * (0.3f + 0.4f * t) + nudge),
                    Math.round(height * (0.15f + 0.7f * t))));
        }
    }
}
