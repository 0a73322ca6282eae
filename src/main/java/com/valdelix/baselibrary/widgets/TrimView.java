/*
 * Trim bar with a position from 0 to 32, starting at 16. A touch down on the minus end button
 * steps it down one, and on the plus end steps it up one, never past either limit. Hit testing and
 * drawing use length and thickness instead of width and height, so the vertical subclass reuses
 * the same code with the axes swapped.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 水平微调条: 位置 0~32, 16 为中点; 每按一下左端减一格, 右端加一格
 */
public class TrimView extends View {
    public static final int MAX_POSITION = 32;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mPosition = MAX_POSITION / 2;
    /** VerticalTrimView 置 true: 上端加, 下端减 */
    protected boolean vertical;

    public TrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPosition() {
        return mPosition;
    }

    /** 沿条方向的长度与横向的粗细 */
    private int length() {
        return vertical ? getHeight() : getWidth();
    }

    private int thickness() {
        return vertical ? getWidth() : getHeight();
    }

    /** 两端按键的边长 */
    private float endSize() {
        // End buttons are square and take at most a third of the length, e.g. a 300 × 60 bar gives
        // min(60, 100) = 60.
        return Math.min(thickness(), length() / 3f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // distance from the "minus" end: the left end, or the bottom end when vertical
            float d = vertical ? getHeight() - event.getY() : event.getX();
            if (d < endSize() && mPosition > 0) {
                mPosition--;
            } else if (d > length() - endSize() && mPosition < MAX_POSITION) {
                mPosition++;
            }
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (vertical) {
            // draw as horizontal with the minus end at the bottom
            canvas.rotate(-90);
            // Rotating −90° and then shifting by −height sends drawing x to screen y = height − x,
            // so x runs from the bottom edge upward and drawing y runs along the width.
            canvas.translate(-getHeight(), 0);
        }
        float len = length(), t = thickness(), e = endSize(), mid = t / 2f;
        mPaint.setColor(0xB0FFFFFF);
        mPaint.setStrokeWidth(t / 8f);
        // ends: "-" and "+"
        canvas.drawLine(e * 0.2f, mid, e * 0.8f, mid, mPaint);
        canvas.drawLine(len - e * 0.8f, mid, len - e * 0.2f, mid, mPaint);
        canvas.drawLine(len - e / 2f, mid - e * 0.3f, len - e / 2f, mid + e * 0.3f, mPaint);
        // track with its centre mark
        mPaint.setStrokeWidth(t / 12f);
        canvas.drawLine(e, mid, len - e, mid, mPaint);
        canvas.drawLine(len / 2f, t * 0.2f, len / 2f, t * 0.8f, mPaint);
        // current position
        mPaint.setColor(0xFFFFA000);
        // Dot position between the two end buttons. Position 16 of 32 on a 300 px bar with e = 60
        // gives x = 60 + 180 · 16 / 32 = 150, the centre mark.
        float x = e + (len - 2 * e) * mPosition / MAX_POSITION;
        canvas.drawCircle(x, mid, t / 4f, mPaint);
    }
}
