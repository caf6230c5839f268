/*
 * Hosts the drawing library's color picker, built with the color last saved through
 * ColorPreferences. The picker is shown either as a popup or inline inside the colorRelative
 * layout, depending on what isPopup reports. Each selected color is written back to
 * ColorPreferences, so the next opening starts from it. After the first layout pass, a one-shot
 * listener builds a default red brush.
 */
package com.km.photo.mixer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.RelativeLayout;

import com.km.drawonphotolib.ColorPicker;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.drawonphotolib.drawing.PaintBrush;
import com.km.photo.mixer.settings.color.ColorPreferences;
import com.kptrxfm.photo.maker.R;

public class DrawScreen extends Activity implements BrushStyleListener {
    private RelativeLayout parentLayout;
     public ColorPicker colorPicker;
    private BrushSettings brushConfig;
    private RelativeLayout colorLayout;
    private View colorView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_draw);
        parentLayout = (RelativeLayout) findViewById(R.id.parent_drawing_screen);
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removing the listener first limits this body to a single run, since global
                // layout callbacks fire on every layout pass.
                parentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // brush defaults are built here but not handed on
                PaintBrush brush = new PaintBrush();
                brush.setColor(Color.RED);
                brush.setStrokeWidth(15.0F);
                brush.setBrushSize(15.0F);
                brush.setBrushType(BrushStyles.DEFAULT_BRUSH);
                // Color.alpha of Color.RED is 255, so the brush starts fully opaque.
                brush.setAlpha(Color.alpha(Color.RED));
            }
        });
        initDrawView();
    }
    public void initDrawView() {
        // The listener's only work is saving the chosen color; cancelling changes nothing.
        colorPicker = new ColorPicker(DrawScreen.this, ColorPreferences.getColor(this), true, new ColorPicker.OnColorPickedListener() {
            @Override
            public void onCancel(ColorPicker picker) {

            }

            @Override
            public void onColorSelected(ColorPicker picker, int color) {
                ColorPreferences.setColor(DrawScreen.this, color);
            }
        }, DrawScreen.this, brushConfig);
        if (colorPicker.isPopup()) {
            colorPicker.showPopup();
        }
        else {

            // Inline mode places the picker's own view inside colorRelative before showInline is
            // called.
            colorView = colorPicker.getView();
            colorLayout = (RelativeLayout) findViewById(R.id.colorRelative);
            colorLayout.addView(colorView);
            colorPicker.showInline();
        }
    }
    @Override
    public void onBrushSelected(Object drawingObject) {

    }
}
