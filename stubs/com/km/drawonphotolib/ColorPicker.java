// Stands in for the maker's drawing library (com.km.drawonphotolib): a colour panel with a set
// of swatches and OK/Cancel, shown inside the caller's layout or in a popup dialog.
package com.km.drawonphotolib;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.PaintBrush;
import com.km.drawonphotolib.settings.BrushSettings;

import java.util.ArrayList;
import java.util.List;

public class ColorPicker {

    public interface OnColorPickedListener {
        void onCancel(ColorPicker picker);

        void onColorSelected(ColorPicker picker, int color);
    }

    private static final int[] COLORS = {Color.RED, 0xFFFF9800, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, 0xFF9C27B0, Color.MAGENTA, Color.WHITE, Color.LTGRAY, Color.DKGRAY, Color.BLACK};
    private static final int PER_ROW = 6;

    private final Activity activity;
    private final boolean inline;
    private final BrushSettings settings;
    private OnColorPickedListener listener;
    private BrushStyleListener brushListener;
    private int color;
    private final LinearLayout view;
    private final List<View> swatches = new ArrayList<View>();
    private final float density;
    private Dialog dialog;
    private boolean showing;

    /**
     * @param inline true to show the panel inside a layout the caller adds getView() to, false for a popup
     * @param settings brush values for the brush handed on at OK; null gives the default brush
     */
    public ColorPicker(Activity activity, int color, boolean inline, OnColorPickedListener listener,
                       BrushStyleListener brushListener, BrushSettings settings) {
        this.activity = activity;
        this.color = color;
        this.inline = inline;
        this.listener = listener;
        this.brushListener = brushListener;
        this.settings = settings;
        density = activity.getResources().getDisplayMetrics().density;

        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(0xEE303030);
        view.setClickable(true);
        int pad = dp(8);
        view.setPadding(pad, pad, pad, pad);

        List<Integer> colors = new ArrayList<Integer>();
        colors.add(color);
        for (int c : COLORS) {
            if (c != color) {
                colors.add(c);
            }
        }
        LinearLayout row = null;
        for (int i = 0; i < colors.size(); i++) {
            if (i % PER_ROW == 0) {
                row = new LinearLayout(activity);
                view.addView(row);
            }
            final int swatchColor = colors.get(i);
            View swatch = new View(activity);
            swatch.setTag(swatchColor);
            swatch.setContentDescription(String.format("#%08X", swatchColor));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(swatchColor);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(40), dp(40));
            lp.setMargins(dp(4), dp(4), dp(4), dp(4));
            row.addView(swatch, lp);
            swatches.add(swatch);
        }
        select(color);

        LinearLayout buttons = new LinearLayout(activity);
        Button cancel = new Button(activity);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        view.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return Math.round(value * density);
    }

    /** Marks the swatch of the given colour; the chosen swatch gets a thick white border. */
    private void select(int newColor) {
        color = newColor;
        for (View swatch : swatches) {
            boolean selected = ((Integer) swatch.getTag()) == newColor;
            GradientDrawable d = new GradientDrawable();
            d.setColor((Integer) swatch.getTag());
            d.setStroke(selected ? dp(3) : dp(1), selected ? Color.WHITE : Color.GRAY);
            swatch.setBackground(d);
            swatch.setSelected(selected);
        }
    }

    private void cancel() {
        hide();
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    private void ok() {
        hide();
        if (listener != null) {
            listener.onColorSelected(this, color);
        }
        if (brushListener != null) {
            PaintBrush brush = new PaintBrush();
            brush.setColor(color);
            if (settings != null) {
                brush.setBrushType(settings.getBrushType());
                brush.setStrokeWidth(settings.getStrokeWidth());
                brush.setAlpha(settings.getAlpha());
                brush.setBrushMode(settings.getBrushMode());
            } else {
                brush.setBrushType(BrushStyles.DEFAULT_BRUSH);
                brush.setBrushSize(15.0f);
                brush.setAlpha(255);
            }
            brushListener.onBrushSelected(brush);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isPopup() {
        return !inline;
    }

    /** The panel; an inline picker's caller adds it to a layout before show(). */
    public View getView() {
        return view;
    }

    public void show() {
        if (inline) {
            showInline();
        } else {
            showPopup();
        }
    }

    public void showInline() {
        view.setVisibility(View.VISIBLE);
        showing = true;
    }

    public void showPopup() {
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    cancel();
                }
            });
        }
        dialog.show();
        showing = true;
    }

    /** Hides the panel: dismisses the popup, or takes the inline panel out of its layout. */
    public void hide() {
        showing = false;
        if (dialog != null) {
            dialog.dismiss();
        } else if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Hides the panel and drops the dialog and listeners. */
    public void close() {
        hide();
        dialog = null;
        listener = null;
        brushListener = null;
    }
}
