/*
 * Draws a horizontal row of dots, one per page, with the current page's dot larger and opaque.
 * setSize sets the dot count. bindViewPager copies the pager's current page, then follows later
 * selections through a page-change listener, and both paths redraw. Nothing is drawn until the
 * count is positive.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager 的页面指示点: 一页一个点, 当前页高亮
 */
public class IndicatorView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mSize;
    private int mCurrent;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int size) {
        mSize = size;
        invalidate();
    }

    public void bindViewPager(ViewPager viewPager) {
        mCurrent = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrent = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mSize <= 0) {
            return;
        }
        // dots of radius r, 3r apart, centred in the view
        float r = Math.min(getHeight() / 2f, getWidth() / (3f * mSize));
        // The first centre is placed so the row is centred. Example: width 300, height 20 and 5
        // dots give r = min(10, 20) = 10 and x = (300 − 120) / 2 = 90, so the centres fall at 90,
        // 120, 150, 180 and 210.
        float x = (getWidth() - 3 * r * (mSize - 1)) / 2f;
        for (int i = 0; i < mSize; i++) {
            mPaint.setColor(i == mCurrent ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(x + 3 * r * i, getHeight() / 2f, r * (i == mCurrent ? 0.8f : 0.6f), mPaint);
        }
    }
}
