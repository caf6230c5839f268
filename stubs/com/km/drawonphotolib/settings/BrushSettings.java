// Stands in for the maker's drawing library (com.km.drawonphotolib): the brush values a
// screen hands to the next colour picker.
package com.km.drawonphotolib.settings;

public class BrushSettings {
    private int brushType;
    private int color;
    private int strokeWidth;
    private int alpha;
    private int brushMode;

    public int getBrushType() {
        return brushType;
    }

    public void setBrushType(int brushType) {
        this.brushType = brushType;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getBrushMode() {
        return brushMode;
    }

    public void setBrushMode(int brushMode) {
        this.brushMode = brushMode;
    }
}
