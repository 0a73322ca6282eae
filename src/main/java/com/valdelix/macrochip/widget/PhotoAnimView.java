/*
 * Draws a translucent pie wedge over the image that grows clockwise from the top as setProgress
 * raises the value, used as a progress overlay.
 */
package com.valdelix.macrochip.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class PhotoAnimView extends AppCompatImageView {
    private int progress=0;
    private Paint paint;
    private RectF rectF;
    /**
     * Degrees per progress unit: 100 * 3.6 = 360, so progress 50 sweeps 180 degrees.
     */
    private static float ROUND_COEFFICIENT=3.6f;
    public PhotoAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint=new Paint();
        paint.setColor(Color.parseColor("#60000000"));
    }

    public PhotoAnimView(Context context) {
        this(context,null);
    }

    public PhotoAnimView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(rectF,-90,progress*ROUND_COEFFICIENT,true,paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The oval reaches 400 px past every edge, so the wedge covers the whole view including
        // its corners; it is rebuilt on each layout to follow size changes.
        rectF=new RectF(-400,-400,getWidth()+400,getHeight()+400);
    }

    public void setProgress(int progress){
        this.progress=progress;
        invalidate();
    }
}
