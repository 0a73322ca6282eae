/*
 * Draws a horizontal slide-to-unlock track: a rounded background, a fill bar that follows the
 * thumb, an optional arrow drawable, centred tip text and a square thumb bitmap. onLayout builds
 * the background shape and arrow bounds and rescales the thumb to the view height. Touch events
 * update mLocationX and mSlideRect, and onDraw paints from that shared state. A drag that starts
 * on the thumb and reaches the right end calls the listener once; letting go earlier animates the
 * thumb back to the left edge.
 */
package com.valdelix.baselibrary.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valdelix.baselibrary.R;

public class SlideUnLockView extends View {

    private Rect mArrowRect;
    private RectF mBackgroundRect;
    private Bitmap mBallBitmap;
    /**
     * Left x of the thumb; ACTION_DOWN can set it outside the track, so onDraw clamps it when
     * painting.
     */
    private float mLocationX;
    private Paint mPaint;
    private boolean draggable;
    private int backgroundRadius;
    private Paint mBackgroundPaint;
    private int backgroundColor;

    private int slideColor;
    private Paint mSlidePaint;
    private RectF mSlideRect;
    private int mBallId;
    private String mText;
    private int mTextSize;
    private int mTextColor;
    /**
     * When true the fill bar is painted after the text and hides it; when false it is painted
     * beneath the text.
     */
    private boolean isCover;
    /**
     * Reused in onDraw, first for the clip bounds and then for the text bounds, so no Rect is
     * allocated per frame.
     */
    private Rect mTipsTextRect = new Rect();

    private OnUnLockListener onUnLockListener;
    private Drawable slideArrow;

    public SlideUnLockView(Context context) {
        this(context, null);
    }

    public SlideUnLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the styled attributes with fallback colours. The thumb resource is required because
     * onLayout decodes it, so construction fails without it.
     */
    public SlideUnLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SlideUnLockView);
        backgroundColor = array.getColor(R.styleable.SlideUnLockView_slide_background_color, 0xFF888888);
        slideColor = array.getColor(R.styleable.SlideUnLockView_slide_cover_color, 0xFF00FF00);
        slideArrow = array.getDrawable(R.styleable.SlideUnLockView_slide_arrow);
        mBallId = array.getResourceId(R.styleable.SlideUnLockView_slide_thumb, -1);
        mText = array.getString(R.styleable.SlideUnLockView_slide_text);
        // A missing size falls back to 12, taken as pixels with no density scaling.
        mTextSize = array.getDimensionPixelOffset(R.styleable.SlideUnLockView_slide_text_size, 12);
        mTextColor = array.getColor(R.styleable.SlideUnLockView_slide_text_color, 0xFF000000);
        isCover = array.getBoolean(R.styleable.SlideUnLockView_slide_cover, false);
        array.recycle();
        if (mBallId == -1) {
            throw new RuntimeException("未设置滑动解锁图片");
        }
        init(context);
    }

    /**
     * mPaint serves both the tip text and the thumb bitmap; the other two paints only fill shapes.
     */
    private void init(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(mTextColor);
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(backgroundColor);
        mSlidePaint = new Paint();
        mSlidePaint.setColor(slideColor);
        mSlideRect = new RectF();
        mArrowRect = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Relies on onLayout having run, since mBackgroundRect and mBallBitmap are first set
        // there.
        canvas.drawRoundRect(mBackgroundRect, backgroundRadius, backgroundRadius, mBackgroundPaint);
        if (!isCover)
            canvas.drawRoundRect(mSlideRect, backgroundRadius, backgroundRadius, mSlidePaint);
        if (slideArrow != null) {
            slideArrow.setBounds(mArrowRect);
            slideArrow.draw(canvas);
        }
        // The clip bounds give the box the text is centred in; the same rect is then overwritten
        // with the text's own bounds.
        canvas.getClipBounds(mTipsTextRect);
        int height = mTipsTextRect.height();
        int width = mTipsTextRect.width();
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.getTextBounds(mText, 0, mText.length(), mTipsTextRect);
        // Centres the glyph box, e.g. width 300, text width 100 and left 2 give x = 150 - 50 - 2 =
        // 98; height 60, text height 20 and bottom 4 give baseline y = 30 + 10 - 4 = 36.
        float textX = width / 2f - mTipsTextRect.width() / 2f - mTipsTextRect.left;
        float textY = height / 2f + mTipsTextRect.height() / 2f - mTipsTextRect.bottom;
        canvas.drawText(mText, textX, textY, mPaint);
        if (isCover)
            canvas.drawRoundRect(mSlideRect, backgroundRadius, backgroundRadius, mSlidePaint);
        // The thumb is drawn within 0 to width minus thumb width, whatever mLocationX holds.
        final int maxLocationX = getWidth() - mBallBitmap.getWidth();
        if (mLocationX < 0f) {
            canvas.drawBitmap(mBallBitmap, 0f, 0f, mPaint);
        } else if (mLocationX > maxLocationX) {
            canvas.drawBitmap(mBallBitmap, maxLocationX, 0f, mPaint);
        } else {
            canvas.drawBitmap(mBallBitmap, mLocationX, 0f, mPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The track spans the full width with only vertical padding removed; a radius of half the
        // inner height gives rounded ends.
        mBackgroundRect = new RectF(0f, getPaddingTop(),
                getWidth(), getHeight() - getPaddingBottom());
        backgroundRadius = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        if (slideArrow != null) {
            // The arrow sits 10px in from the right edge and is centred vertically, in the view's
            // own coordinates.
            this.mArrowRect.set(getWidth() - slideArrow.getMinimumWidth() - 10, getHeight() / 2 - slideArrow.getMinimumHeight() / 2,
                    getWidth() - 10, getHeight()/2 + slideArrow.getMinimumHeight() / 2);
        }
        // Layout can run more than once, so the previous thumb is recycled before the resource is
        // decoded again.
        if (mBallBitmap != null) {
            mBallBitmap.recycle();
        }
        mBallBitmap = BitmapFactory.decodeResource(getResources(), mBallId);
        // Only a square of the bitmap's shorter side is taken, then scaled so its side equals the
        // view height, e.g. a 60px source in a 120px view gives scale 2 and a 120px thumb.
        final int ballSize = Math.min(mBallBitmap.getWidth(), mBallBitmap.getHeight());
        final float scale = getHeight() * 1f / ballSize;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        mBallBitmap = Bitmap.createBitmap(mBallBitmap, 0, 0, ballSize, ballSize, matrix, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                final float xDown = event.getX();
                // Only the x coordinate is tested, so a press anywhere in the thumb's column
                // starts a drag.
                if (isTouchBall(xDown)) {
                    // Centres the thumb under the finger without clamping. Returning true for
                    // every DOWN keeps this view receiving the rest of the gesture.
                    mLocationX = xDown - mBallBitmap.getWidth() / 2;
                    draggable = true;
                    invalidate();
                } else {
                    draggable = false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!draggable) {
                    return true;
                }
                final int maxLocationX = getWidth() - mBallBitmap.getWidth();
                resetLocationX(event.getX(), maxLocationX);
                invalidate();
                // The fill's right edge sits half a thumb right of the finger, clamped between one
                // thumb width and the view width; e.g. a 60px thumb with the finger at 100 gives
                // 130.
                float moveX = event.getX() + mBallBitmap.getWidth() / 2;
                if (moveX < mBallBitmap.getWidth()) {
                    moveX = mBallBitmap.getWidth();
                } else if (moveX > getWidth()) {
                    moveX = getWidth();
                }
                mSlideRect.set(0, getPaddingTop(), moveX, getHeight() - getPaddingBottom());
                // Reaching the end clears draggable, so onSuccess fires at most once per drag and
                // the following UP does not animate the thumb back.
                if (mLocationX >= maxLocationX) {
                    draggable = false;
                    invalidate();
                    if (onUnLockListener != null) {
                        onUnLockListener.onSuccess();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only a drag that is still active springs back; one that already unlocked or
                // never started is ignored.
                if (!draggable) {
                    return true;
                }
                resetLock();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Animates mLocationX from its current value to 0 over 300ms. Each frame shrinks the fill so
     * it ends at the thumb's right edge, inset by the horizontal padding.
     */
    private void resetLock() {
        // reset location
        ValueAnimator animator = ValueAnimator.ofFloat(mLocationX, 0.0f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mLocationX = (float) animation.getAnimatedValue();
                mSlideRect.set(getPaddingLeft(), getPaddingTop(),
                        mLocationX + mBallBitmap.getWidth() - getPaddingRight(),
                        getHeight() - getPaddingBottom());
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Centres the thumb on eventX and clamps it to the track, e.g. a 60px thumb with eventX 20
     * gives -10, stored as 0.
     */
    private void resetLocationX(float eventX, float maxLocationX) {
        mLocationX = eventX - mBallBitmap.getWidth() / 2;
        if (mLocationX < 0.0f) {
            mLocationX = 0.0f;
        } else if (mLocationX > maxLocationX) {
            mLocationX = maxLocationX;
        }
    }

    /**
     * Both bounds are strict, so a press exactly on the thumb's left or right edge does not start
     * a drag.
     */
    private boolean isTouchBall(float xDown) {
        return xDown < mLocationX + mBallBitmap.getWidth() && xDown > mLocationX;
    }

    /**
     * Only one listener is held; a new call replaces the previous one.
     */
    public void setOnUnLockListener(OnUnLockListener onUnLockListener) {
        this.onUnLockListener = onUnLockListener;
    }

    public interface OnUnLockListener {

        void onSuccess();

    }

    /**
     * No redraw is requested, so the new text shows on the next invalidate.
     */
    public void setText(String text) {
        mText = text;
    }
}
