/*
 * Draws a single bitmap scaled to fit inside the view, keeping its aspect ratio and centring it
 * along the spare axis, over the bg_main background. EffectsActivity sets the bitmap to show and
 * later reads the same object back through getBitmap to save it.
 */
package com.km.photo.mixer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.kptrxfm.photo.maker.R;

public class EffectsView extends View {

    private Bitmap bitmap;

    public EffectsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(R.drawable.bg_main);
    }

    public EffectsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setBackgroundResource(R.drawable.bg_main);
    }

    public EffectsView(Context context) {
        this(context, null);
        setBackgroundResource(R.drawable.bg_main);
    }

    /**
     * Holds the offsets of the last draw. Only left and top feed the destination rect; right and
     * bottom copy them.
     */
    public RectF imageRect = new RectF();

    public int setBitmap(Bitmap bitmap){
        this.bitmap=bitmap;
        invalidate();
        return 0;
    }

    public Bitmap getBitmap(){
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(bitmap!=null){
            // fit the bitmap to the view width, or to the height if it would overflow
            float imageRatio = bitmap.getWidth()*1.f/bitmap.getHeight()*1.f;
            float newHeight = (float)(getWidth()*1.0f/imageRatio);
            float newWidth = (float)getWidth();
            imageRect.left=0;
            imageRect.right=0;
            imageRect.top=(((float)getHeight()-newHeight)/2f);
            imageRect.bottom=(((float)getHeight()-newHeight)/2f);
            // For example, a 2000x1000 bitmap in a 1000x1500 view gives ratio 2, height 500 and
            // top 500, so the rect is (0,500,1000,1000). A 1000x2000 bitmap has ratio 0.5 and
            // height 2000, which exceeds 1500. This branch then uses height 1500, width 750 and
            // left 125, giving the rect (125,0,875,1500).
            if(newHeight>getHeight()*1.f){
                newHeight = getHeight();
                newWidth = (float)(getHeight()*1.f*imageRatio);
                imageRect.left = ((float)getWidth()-newWidth)/2f;
                imageRect.right=((float)getWidth()-newWidth)/2f;
                imageRect.top=0;
                imageRect.bottom=0;
                Log.e("View",getHeight()+" height : newHeight"+newHeight);
            }
            Rect rect;
            rect = new Rect((int)imageRect.left, (int)imageRect.top, (int)(newWidth+imageRect.left), (int)(imageRect.top+newHeight));


            // A null source rect draws the whole bitmap, and a null paint uses default drawing.
            canvas.drawBitmap(bitmap, null, rect, null);
        }
    }
}
