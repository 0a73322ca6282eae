/*
 * Path-flying panel. A finger stroke is recorded as points, and on release a marker walks along
 * them on the UI thread, advancing level dp every 50 ms. While walking, xv and yv are joystick
 * values pointing along the current segment; otherwise they sit at the middle. A new touch, a
 * cancel, or reaching the last point calls stop, which ends the walk and clears the path.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹飞行面板: 手指画出路径, 松手后沿路径行进, getXV/getYV 给出当前点行进方向对应的摇杆值
 * (0~max, 向右/向上增大); 不在飞行时为中点. setLevel 设定行进速度.
 */
public class TrackView extends View {
    private static final int TICK_MS = 50;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private final List<PointF> mPoints = new ArrayList<>();
    private int maxX = 255;
    private int maxY = 255;
    private int level = 2;
    /** 行进中的线段序号 (mPoints 中的起点), -1 表示没有在飞 */
    private int mSegment = -1;
    /**
     * Marker position inside the current segment, moving from point mSegment toward point mSegment
     * + 1.
     */
    private final PointF mPos = new PointF();
    // read by the send threads
    private volatile int xv = 127;
    private volatile int yv = 127;

    private final Runnable mWalk = new Runnable() {
        @Override
        public void run() {
            walk(level * density);
            invalidate();
            // Reschedules only while a segment is active. Once walk has reached the end and called
            // stop, mSegment is −1 and the ticks end.
            if (mSegment >= 0) {
                postDelayed(this, TICK_MS);
            }
        }
    };

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(3 * density);
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
        xv = maxX / 2;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
        yv = maxY / 2;
    }

    /** 行进速度: 每 50 ms 前进 level dp */
    public void setLevel(int level) {
        this.level = level;
    }

    public int getXV() {
        return xv;
    }

    public int getYV() {
        return yv;
    }

    /** 沿路径前进 distance 像素, 摇杆值取所在线段的方向; 走完则回中 */
    private void walk(float distance) {
        // Spends distance segment by segment. If the rest of this segment is no longer than
        // distance, the marker jumps to its end and the leftover carries into the next segment.
        // Example: 6 px to go with 4 px left moves to the end, then 2 px along the next segment.
        while (mSegment >= 0) {
            if (mSegment >= mPoints.size() - 1) {
                stop();
                return;
            }
            PointF end = mPoints.get(mSegment + 1);
            float dx = end.x - mPos.x, dy = end.y - mPos.y;
            float len = (float) Math.hypot(dx, dy);
            if (len > distance) {
                mPos.offset(dx * distance / len, dy * distance / len);
                PointF start = mPoints.get(mSegment);
                float sx = end.x - start.x, sy = end.y - start.y;
                float slen = (float) Math.hypot(sx, sy);
                // Uses the whole segment's direction, scaled into half the range around the
                // middle. Screen y grows downward, so it is subtracted. A segment straight up
                // gives sy/slen = −1 and yv = 127 + 127 = 254 for max 255. Stored points are at
                // least 8 dp apart, so slen is never zero.
                xv = maxX / 2 + Math.round(sx / slen * (maxX / 2));
                yv = maxY / 2 - Math.round(sy / slen * (maxY / 2));
                return;
            }
            distance -= len;
            mPos.set(end);
            mSegment++;
        }
    }

    private void stop() {
        removeCallbacks(mWalk);
        mSegment = -1;
        mPoints.clear();
        xv = maxX / 2;
        yv = maxY / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // stop runs first, so a new stroke drops any walk in progress and its old path.
                stop();
                mPoints.add(new PointF(x, y));
                break;
            case MotionEvent.ACTION_MOVE:
                // keep points at least 8 dp apart so each segment has a steady direction
                PointF last = mPoints.get(mPoints.size() - 1);
                if (Math.hypot(x - last.x, y - last.y) >= 8 * density) {
                    mPoints.add(new PointF(x, y));
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap leaves one point and no segment to walk, so it is cleared instead.
                if (mPoints.size() > 1) {
                    mSegment = 0;
                    mPos.set(mPoints.get(0));
                    // Posted rather than run here, so the first step happens on a later pass of
                    // the UI loop.
                    post(mWalk);
                } else {
                    stop();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stop();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0x80FFFFFF);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        if (mPoints.isEmpty()) {
            return;
        }
        Path path = new Path();
        path.moveTo(mPoints.get(0).x, mPoints.get(0).y);
        for (PointF p : mPoints) {
            path.lineTo(p.x, p.y);
        }
        mPaint.setColor(0xFFFFA000);
        canvas.drawPath(path, mPaint);
        // Walked segments stay in the drawn path, because points are removed only by stop; the
        // marker appears only during a walk.
        if (mSegment >= 0) {
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(mPos.x, mPos.y, 6 * density, mPaint);
        }
    }
}
