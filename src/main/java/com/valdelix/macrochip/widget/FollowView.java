/*
 * Draws a selection box that the user drags over the view and reports it through OnFollowListener.
 * The drag can be bounded by a dashed yellow area set with setDrawRect. Touches are consumed only
 * after setTouch(true): a press inside the dashed area sets the anchor and calls reFollow, moves
 * stretch a box clamped to that area, and lift or cancel either passes the box to follow or clears
 * it when it is too small or too tall. onDraw paints the box as a stroke plus a translucent fill,
 * then the dashed area and optional text under the box. Callers can also place the box directly
 * with setFollowRect and clear it with cleanView.
 */
package com.valdelix.macrochip.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class FollowView extends View {
    /**
     * Gate for touch handling; when false every event is ignored and returned unconsumed.
     */
    private boolean touch=false;
    private Paint paint;
    private Paint paintFill;
    private  Paint textPaint;
    private String text;
    /**
     * Current box in view pixels, drawn every frame and edited in place by touch handling.
     */
    private Rect rect;
    /**
     * Drag anchor; 0 in either coordinate means no drag is in progress.
     */
    private int downX,downY;
    private OnFollowListener onFollowListener;
    private boolean clean=false;
    /**
     * Derived from the view height on the first lift, then cached.
     */
    private int minSize=0;
    private Paint drawPaint;
    /**
     * Area that bounds the drag and is drawn dashed; null until setDrawRect.
     */
    private Rect drawRect;
    private boolean showDrawRect=true;//是否显示虚线
    public FollowView(Context context) {
        super(context);
        init(context);
    }

    public FollowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FollowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context) {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(Color.GREEN);


        rect = new Rect();
        paintFill = new Paint();
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(Color.GREEN);
        paintFill.setAlpha(50);

        textPaint=new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(50);
        textPaint.setColor(Color.GREEN);
        textPaint.setStyle(Paint.Style.FILL);

        drawPaint=new Paint();
        drawPaint.setColor(Color.YELLOW);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeWidth(3);
        // Dashes of 20 px separated by gaps of 10 px.
        drawPaint.setPathEffect(new DashPathEffect(new float[]{20,10},0));
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(touch){
            // Restores green on every event, so a box being dragged shows green even after
            // setColor.
            paint.setColor(Color.GREEN);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if(drawRect!=null){
                        // A press starts a drag only inside the dashed area; outside it, or with
                        // no area set, the anchor stays 0 and later moves are ignored.
                        if(event.getX()>=drawRect.left&&event.getY()>=drawRect.top&&event.getX()<=drawRect.right&&event.getY()<=drawRect.bottom) {
                            downX = (int) event.getX();
                            downY = (int) event.getY();
                            if(onFollowListener!=null){
                                onFollowListener.reFollow();
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    //设置一个最小的宽高比例，80 对应 720p下是 80*80
                    if(minSize==0){
                        // Scales 80 px at a height of 720 px; e.g. a 1080 px tall view gives
                        // 1080*80/720 = 120 px.
                        minSize=getHeight()*80/720;
                    }
                    // Both sides must exceed minSize; otherwise the box is cleared without a
                    // message.
                    if(rect.bottom-rect.top>minSize&&rect.right-rect.left>minSize) {
                        // reject boxes that are more than four times taller than wide
                        if ((rect.bottom-rect.top)/4<rect.right-rect.left) {
                            if(onFollowListener!=null){
                                onFollowListener.follow(rect.left,rect.top,rect.right,rect.bottom);
                            }
                        } else {
                            rect.left=0;
                            rect.right=0;
                            rect.top=0;
                            rect.bottom=0;
                            Toast.makeText(getContext(), "Error!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        rect.left=0;
                        rect.right=0;
                        rect.top=0;
                        rect.bottom=0;
                    }
                    // Ends the drag so moves without a new press are ignored.
                    downX = 0;
                    downY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A press exactly at x 0 or y 0 also counts as no drag.
                    if (downX == 0|| downY == 0) {
                        break;
                    }
                    // Orders the corners so left <= right and top <= bottom whichever way the
                    // finger moves.
                    if (event.getX() >downX) {
                        rect.left = downX;
                        rect.right = (int) event.getX();
                    } else {
                        rect.left = (int) event.getX();
                        rect.right = downX;
                    }
                    if (event.getY() > downY) {
                        rect.top= downY;
                        rect.bottom = (int) event.getY();
                    } else {
                        rect.top = (int) event.getY();
                        rect.bottom = downY;
                    }
                    // Clamps the box into the dashed area.
                    if(rect.left<drawRect.left){
                        rect.left=drawRect.left;
                    }
                    if(rect.top<drawRect.top){
                        rect.top=drawRect.top;
                    }
                    if(rect.right>drawRect.right){
                        rect.right=drawRect.right;
                    }
                    if(rect.bottom>drawRect.bottom){
                        rect.bottom=drawRect.bottom;
                    }

                    break;
            }
            invalidate();
        }
        // Returning touch claims the gesture from DOWN on only when enabled, so the later events
        // keep arriving here.
        return touch;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill takes the stroke colour at alpha 50 and the stroke is drawn at alpha 220, so
        // colours from setColor get these alphas each frame.
        paintFill.setColor(paint.getColor());
        paintFill.setAlpha(50);
        paint.setAlpha(220);
        canvas.drawRect(rect,paint);
        canvas.drawRect(rect,paintFill);

        if(showDrawRect){
            if(drawRect!=null){
                // Switches the view to a software layer before the dashed rectangle is drawn.
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                canvas.drawRect(drawRect,drawPaint);
            }
        }

        if(text!=null&&!text.isEmpty()){
            textPaint.setColor(paint.getColor());
            // Text is centred under the box, with its baseline 50 px below the bottom edge.
            canvas.drawText(text,rect.centerX(),rect.bottom+50,textPaint);
        }

    }
    public void setOnFollowListener(OnFollowListener onFollowListener){
        this.onFollowListener=onFollowListener;
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
    }
    /**
     * 清除四个点坐标
     */
    public void cleanView(){
        rect.set(0,0,0,0);
        text=null;
        invalidate();
    }

    /**
     * Turns width and height into right and bottom edges.
     */
    public void setFollowRect(int left, int top, int width, int height){
        rect.left=left;
        rect.top=top;
        rect.right=left+width;
        rect.bottom=top+height;

        invalidate();
    }
    public void setFollowRect(Rect rect){
        // Keeps the caller's Rect object itself, so later touch edits and cleanView change that
        // same object.
        this.rect=rect;
        invalidate();
    }

    public void setText(String text){
        // No invalidate here; the text shows on the next redraw, as with setColor and
        // setShowDrawRect.
        this.text=text;
    }

    public void setColor(int color){
        paint.setColor(color);
    }

    /**
     * 设置虚线
     */
    public void setDrawRect(Rect rect){
        drawRect=rect;
        invalidate();
    }

    public void setShowDrawRect(boolean show){
        showDrawRect=show;
    }

    public interface OnFollowListener {
        /**
         * Called on a press inside the dashed area, before the new box is dragged out.
         */
        void reFollow();
        /**
         * Final box edges in view pixels, sent only when the size and shape checks pass.
         */
        void follow(int left,int top,int right,int bottom);
    }
}
