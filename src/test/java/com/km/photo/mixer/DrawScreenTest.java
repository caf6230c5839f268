/*
 * Robolectric tests for the drawing screen's colour picker and freehand strokes. pick starts the
 * activity, finds the swatch and the button by text or content description, and checks that the
 * picker panel sat inside colorRelative and is gone after the button. Each test first sets the
 * saved colour through ColorPreferences, so the starting colour is known.
 */
package com.km.photo.mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.km.drawonphotolib.drawing.PaintBrush;
import com.km.photo.mixer.settings.color.ColorPreferences;
import com.kptrxfm.photo.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawScreenTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Opens the screen, taps the swatch of the colour, then the button ("OK" or "Cancel"). */
    private DrawScreen pick(int color, String button) {
        DrawScreen screen = Robolectric.buildActivity(DrawScreen.class).setup().get();
        View panel = screen.colorPicker.getView();
        assertSame(screen.findViewById(R.id.colorRelative), panel.getParent());
        // Swatches are matched by their colour written as eight upper-case hex digits including
        // alpha; Color.BLUE, for example, becomes #FF0000FF.
        find(panel, String.format("#%08X", color)).performClick();
        find(panel, button).performClick();
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.colorRelative)).getChildCount());
        return screen;
    }

    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Exactly one matching view is required, and the searched text serves as the failure
        // message.
        assertEquals(text, 1, found.size());
        return found.get(0);
    }

    @Test
    public void chosenColourIsSavedAndNextVisitStartsFromIt() {
        ColorPreferences.setColor(ctx, Color.RED);
        pick(Color.BLUE, "OK");
        assertEquals(Color.BLUE, ColorPreferences.getColor(ctx));
        // A second screen on the same application reads the saved colour, so its blue swatch must
        // start selected.
        DrawScreen next = Robolectric.buildActivity(DrawScreen.class).setup().get();
        assertTrue(find(next.colorPicker.getView(), "#FF0000FF").isSelected());
    }

    @Test
    public void cancelChangesNothing() {
        ColorPreferences.setColor(ctx, Color.RED);
        pick(Color.BLUE, "Cancel");
        assertEquals(Color.RED, ColorPreferences.getColor(ctx));
    }

    @Test
    public void freehandStrokeDrawsChosenColourAndUndoRemovesIt() {
        pick(Color.GREEN, "OK");
        PaintBrush brush = new PaintBrush();
        brush.setColor(ColorPreferences.getColor(ctx));
        brush.setBrushSize(15f);
        brush.setAlpha(255);
        // The stroke runs from (10,50) to (90,50), so pixel (50,50) lies in its middle; brush size
        // 15 and alpha 255 make it solid green there.
        TouchController touch = new TouchController(new View(ctx));
        touch.freeHand = true;
        touch.brush = brush;
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; the rising
        // event times order the down, move and up.
        touch.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
        touch.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 90, 50, 0));
        touch.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 50, 0));

        Bitmap board = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        touch.drawPaths(new Canvas(board));
        assertEquals(Color.GREEN, board.getPixel(50, 50));
        touch.undo();
        // Clearing the board before redrawing makes sure a leftover green pixel cannot hide
        // whether undo removed the path.
        board.eraseColor(Color.TRANSPARENT);
        touch.drawPaths(new Canvas(board));
        assertEquals(Color.TRANSPARENT, board.getPixel(50, 50));
    }
}
