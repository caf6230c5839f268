// Stands in for the maker's drawing library (com.km.drawonphotolib): one freehand stroke and
// the brush values it is drawn with.
package com.km.drawonphotolib.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public abstract class DrawingObject {
    private int color;
    private int alpha = 255;
    private float strokeWidth;
    private int brushType;
    private int brushMode;
    private final Path path = new Path();
    private float startX, startY;
    private boolean started, moved;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getBrushType() {
        return brushType;
    }

    public void setBrushType(int brushType) {
        this.brushType = brushType;
    }

    public int getBrushMode() {
        return brushMode;
    }

    public void setBrushMode(int brushMode) {
        this.brushMode = brushMode;
    }

    /** A new object with the same brush values and an empty path. */
    public abstract DrawingObject newStroke();

    public void startPath(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        startX = x;
        startY = y;
        started = true;
        moved = false;
    }

    public void addPoint(float x, float y) {
        if (!started) {
            startPath(x, y);
            return;
        }
        path.lineTo(x, y);
        moved = true;
    }

    /** Draws the stroke; a stroke without movement is drawn as a round dot. */
    public void draw(Canvas canvas) {
        if (!started) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setAlpha(alpha);
        if (moved) {
            canvas.drawPath(path, paint);
        } else {
            canvas.drawPoint(startX, startY, paint);
        }
    }
}
