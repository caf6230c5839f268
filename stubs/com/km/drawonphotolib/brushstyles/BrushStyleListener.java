// Stands in for the maker's drawing library (com.km.drawonphotolib): the brush-chosen callback.
package com.km.drawonphotolib.brushstyles;

public interface BrushStyleListener {
    /** Called by the colour picker on OK with the chosen brush (a DrawingObject). */
    void onBrushSelected(Object drawingObject);
}
