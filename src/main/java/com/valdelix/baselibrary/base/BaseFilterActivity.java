package com.valdelix.baselibrary.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fh.lib.Define;
import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.egl.manager.RendererManager;
import com.valdelix.baselibrary.egl.manager.VideoManager;
import com.valdelix.baselibrary.listeners.OnSwitchCameraListener;
import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.model.SwitchType;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.widgets.MultiTouchGestureDetector;

import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * A full-screen activity over the live video. The root mLayout holds the video view at index 0 and
 * the activity's own layout (contentView) on top, so views added at index 1 sit between the two.
 * It plays the camera's video SDK while it lives: each decoded frame is drawn by RendererManager
 * and handed to the recorder (VideoManager); MJ devices (udpDevType 7) play in mjVideoView instead.
 */
public class BaseFilterActivity extends BaseActivity {

    protected FrameLayout mLayout;
    protected View contentView;
    public IjkVideoView mjVideoView;

    private View mVideoView;
    private MultiTouchGestureDetector mMultiTouchGestureDetector;
    private volatile boolean isOutputVideo;
    private boolean isTouchZoom;
    private boolean isSwitchCamera;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** The SDK's frames: drawn always, handed to the subclass (onUpdateFrame) only while video output is on. */
    private final Define.UpdateCallBack mUpdateCallBack = new Define.UpdateCallBack() {
        @Override
        public void onUpdateFrame(byte[] data, int width, int height) {
            if (isOutputVideo) {
                BaseFilterActivity.this.onUpdateFrame(data, width, height);
            } else {
                showFrame(new DataPacket(data, width, height));
            }
        }
    };

    private final Define.NotifyCallBack mNotifyCallBack = new Define.NotifyCallBack() {
        @Override
        public void onCbData(int type, byte[] cbdata, int length) {
            BaseFilterActivity.this.onCbData(type, cbdata, length);
        }
    };

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            RendererManager.getInstance().setSurface(holder.getSurface());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            RendererManager.getInstance().setDisplaySize(width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            RendererManager.getInstance().setSurface(null);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        mLayout = new FrameLayout(this);
        if (FHSDK.handle == 0) {
            FHSDK.createPlayHandle();
        }
        if (PlayInfo.udpDevType == 7) {
            mjVideoView = new IjkVideoView(this);
            mVideoView = mjVideoView;
            mjVideoView.setVideoPath("rtsp://" + PlayInfo.targetIpAddr + "/");
            mjVideoView.start();
        } else {
            SurfaceView surfaceView = new SurfaceView(this);
            surfaceView.getHolder().addCallback(mSurfaceCallback);
            // The view's size is the drawing size until the surface reports its own.
            surfaceView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    RendererManager.getInstance().setDisplaySize(right - left, bottom - top);
                }
            });
            mVideoView = surfaceView;
            RendererManager.getInstance().start();
            FHSDK.registerUpdateCallBack(FHSDK.handle, mUpdateCallBack);
            FHSDK.registerNotifyCallBack(FHSDK.handle, mNotifyCallBack);
            FHSDK.startPlay(FHSDK.handle);
        }
        mLayout.addView(mVideoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The activity's layout goes over the video. */
    @Override
    public void setContentView(int layoutResID) {
        contentView = LayoutInflater.from(this).inflate(layoutResID, mLayout, false);
        mLayout.addView(contentView);
        super.setContentView(mLayout);
    }

    /** A decoded I420 frame from the SDK. */
    public void onUpdateFrame(byte[] data, int width, int height) {
        showFrame(new DataPacket(data, width, height));
    }

    /** An encoded (JPEG) frame of the stream. */
    public void StreamDataCallBack(int streamType, int channel, Define.FrameHead frame, byte[] data, int length) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length);
        if (bitmap != null) {
            showFrame(new DataPacket(bitmap));
        }
    }

    /** A stream message from the SDK: type 5 when the video starts, type 2 stream info. */
    public void onCbData(int type, byte[] cbdata, int length) {
        if (type == SwitchType.CB_DATA_HIDE_BACKGROUND) {
            LogRecordUtils.addLog("video stream started");
        }
    }

    private void showFrame(DataPacket dataPacket) {
        RendererManager.getInstance().drawFrame(dataPacket);
        // While rendering is paused (a mirror flip) the recording keeps its last frame too.
        if (RendererManager.getInstance().isStartRender()) {
            VideoManager.getInstance().setFrameBuffer(dataPacket);
        }
    }

    /** Turns the delivery of decoded frames to onUpdateFrame on or off; the video shows either way. */
    public void setOutputVideo(boolean isOutputVideo) {
        this.isOutputVideo = isOutputVideo;
    }

    /** Views covering the video until it plays: mjVideoView sends no stream messages, so they go now. */
    public void setMJHideView(View... views) {
        if (mjVideoView == null) {
            return;
        }
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    /** Pinch on the video view reports to the listener while setTouchZoomScale(true). */
    public void initTouchZoom(MultiTouchGestureDetector.SimpleOnMultiTouchGestureListener listener) {
        mMultiTouchGestureDetector = new MultiTouchGestureDetector(listener);
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return isTouchZoom && mMultiTouchGestureDetector.onTouchEvent(event);
            }
        });
    }

    public void setTouchZoomScale(boolean isTouchZoom) {
        this.isTouchZoom = isTouchZoom;
    }

    /**
     * Tells the device to switch cameras; further switches are ignored until delay ms have passed,
     * when the listener's onEnd is called.
     */
    public void switchCamera(final OnSwitchCameraListener listener, int delay) {
        if (isSwitchCamera) {
            return;
        }
        isSwitchCamera = true;
        if (listener != null) listener.onStart();
        FHSDK.switchCamera(FHSDK.handle);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isSwitchCamera = false;
                if (listener != null) listener.onEnd();
            }
        }, delay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (mjVideoView != null) {
            mjVideoView.stopPlayback();
        } else {
            FHSDK.stopPlay(FHSDK.handle);
            FHSDK.unRegisterUpdateCallBack(FHSDK.handle);
            FHSDK.unRegisterNotifyCallBack(FHSDK.handle);
            FHSDK.cleanPlayHandle(FHSDK.handle);
            RendererManager.getInstance().release();
        }
    }
}
