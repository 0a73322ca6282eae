/*
 * Joystick view that draws a knob over an optional background picture at (xv, yv), with X growing
 * rightward and Y growing upward, each from 0 to its max. While manual, touches map the finger
 * into those values. On release X goes back to the middle, and Y goes back only when centring is
 * on. The values are volatile so other threads can read them, and Refresh redraws from any thread.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 摇杆: 在背景图上画摇杆头. X 向右增大, Y 向上增大, 取值 0~max.
 * manual 时跟随手指; 松手后 centre 时回到中点, 否则只回 X 保持 Y (油门杆).
 */
public class RockerView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mBackground;
    private int maxX = 255;
    private int maxY = 255;
    // read by the send threads
    private volatile int xv = 127;
    private volatile int yv = 127;
    private boolean centre = true;
    private boolean manual = true;

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundId(int resId) {
        mBackground = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public int getMaxX() {
        return maxX;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
        // Changing the range resets X to the middle, e.g. max 255 gives 127, so call this before
        // setXV.
        xv = maxX / 2;
    }

    public int getMaxY() {
        return maxY;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
        yv = maxY / 2;
    }

    public int getXV() {
        return xv;
    }

    /**
     * Stored as given, with no clamping and no redraw; call Refresh afterwards to show it.
     */
    public void setXV(int xv) {
        this.xv = xv;
    }

    public int getYV() {
        return yv;
    }

    public void setYV(int yv) {
        this.yv = yv;
    }

    /** true: 松手回中, 并立即回到中点 */
    public void setCentre(boolean centre) {
        this.centre = centre;
        if (centre) {
            xv = maxX / 2;
            yv = maxY / 2;
            Refresh();
        }
    }

    /** false: 不响应触摸 (如重力感应控制时) */
    public void setManual(boolean manual) {
        this.manual = manual;
    }

    /** 按当前值重画, 可在任意线程调用 */
    public void Refresh() {
        postInvalidate();
    }

    private float knobRadius() {
        return Math.min(getWidth(), getHeight()) / 6f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the values untouched and lets the touch go to other views.
        if (!manual) {
            return false;
        }
        float r = knobRadius();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The knob centre stays r inside each edge, so positions scale over width − 2r.
                // Example: width 300, r = 50 and touch x 150 give fx = 0.5 and xv = round(127.5) =
                // 128. Y is flipped, so the top edge gives the max.
                float fx = (event.getX() - r) / (getWidth() - 2 * r);
                float fy = 1 - (event.getY() - r) / (getHeight() - 2 * r);
                xv = Math.round(Math.max(0, Math.min(1, fx)) * maxX);
                yv = Math.round(Math.max(0, Math.min(1, fy)) * maxY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // X always re-centres, while Y keeps its value when centring is off, like a
                // throttle.
                xv = maxX / 2;
                if (centre) {
                    yv = maxY / 2;
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBackground != null) {
            mBackground.setBounds(0, 0, getWidth(), getHeight());
            mBackground.draw(canvas);
        }
        float r = knobRadius();
        // Inverse of the touch mapping: value 0 puts the knob centre r from the left or bottom
        // edge, and max puts it r from the right or top.
        float x = r + (getWidth() - 2 * r) * xv / maxX;
        float y = r + (getHeight() - 2 * r) * (1 - (float) yv / maxY);
        mPaint.setColor(0xFF606060);
        canvas.drawCircle(x, y, r, mPaint);
        mPaint.setColor(0xFFD0D0D0);
        canvas.drawCircle(x, y, r * 0.7f, mPaint);
    }
}
