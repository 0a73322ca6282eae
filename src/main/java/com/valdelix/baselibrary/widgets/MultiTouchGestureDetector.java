package com.valdelix.baselibrary.widgets;

import android.view.MotionEvent;

/**
 * Two-finger pinch: reports each change of the distance between the first two pointers as a scale
 * factor relative to the previous event.
 */
public class MultiTouchGestureDetector {

    public abstract static class SimpleOnMultiTouchGestureListener {
        /** The pinch changed; detector.getScale() is the change since the previous call. */
        public abstract void onScale(MultiTouchGestureDetector detector);
    }

    private final SimpleOnMultiTouchGestureListener mListener;
    private float mPreviousSpan;
    private float mScale = 1.0f;

    public MultiTouchGestureDetector(SimpleOnMultiTouchGestureListener listener) {
        mListener = listener;
    }

    public float getScale() {
        return mScale;
    }

    /** Always true, so the view keeps getting the gesture's events. */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                mPreviousSpan = span(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float span = span(event);
                    if (mPreviousSpan > 0 && span > 0) {
                        mScale = span / mPreviousSpan;
                        mListener.onScale(this);
                    }
                    mPreviousSpan = span;
                }
                break;
            default:
                // Down, up, cancel or a finger lifted: the next pinch starts afresh.
                mPreviousSpan = 0;
                break;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
