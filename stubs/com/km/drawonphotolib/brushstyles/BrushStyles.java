// Stands in for the maker's drawing library (com.km.drawonphotolib): brush style constants.
package com.km.drawonphotolib.brushstyles;

public final class BrushStyles {
    /** The plain round brush; the only style this library draws. */
    public static final int DEFAULT_BRUSH = 0;

    private BrushStyles() {
    }
}
