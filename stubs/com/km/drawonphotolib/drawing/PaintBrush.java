// Stands in for the maker's drawing library (com.km.drawonphotolib): the default round brush.
package com.km.drawonphotolib.drawing;

public class PaintBrush extends DrawingObject {

    /** The size of the brush tip, which is the width of its strokes. */
    public void setBrushSize(float size) {
        setStrokeWidth(size);
    }

    @Override
    public DrawingObject newStroke() {
        PaintBrush stroke = new PaintBrush();
        stroke.setColor(getColor());
        stroke.setAlpha(getAlpha());
        stroke.setStrokeWidth(getStrokeWidth());
        stroke.setBrushType(getBrushType());
        stroke.setBrushMode(getBrushMode());
        return stroke;
    }
}
