/*
 * Runs video recording. It copies the renderer's filter, zoom, translation and geometry into
 * RecordManager, feeds it frames and reacts to the encoder's lifecycle callbacks. onStartVideo
 * only prepares the recorder: recording counts as active once the encoder calls onPrepared, and
 * setFrameBuffer drops frames until then. Frames are pushed either on every Nth call in time-lapse
 * mode or by a single-thread scheduler at the frame rate, which sends whatever packet arrived
 * last. After the encoder is released, the output file is refreshed in the media database and, if
 * a music path was set, merged with that music on a background thread.
 */
package com.valdelix.baselibrary.egl.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.egl.encoder.MediaEncoder;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.helper.PixelHelper;
import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sdk.FFmpegJni;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VideoManager {

    private String TAG = "RendererManager";

    /**
     * Volatile so that writes made in encoder callbacks and stop calls are visible to the thread
     * calling setFrameBuffer.
     */
    private volatile boolean isVideoRecording = false;
    private boolean isMergeVideo = false;
    private boolean isRecordingError=false;

    private int mFrameRate = 25;

    /**
     * The latest frame. The scheduler thread reads it on every tick, and volatile makes newly set
     * packets visible there.
     */
    private volatile DataPacket mDataPacket;
    private String mMusicPath;
    private String mVideoBgmPath;

    private ScheduledExecutorService mScheduledExecutorService;

    private static VideoManager mInstance;

    private OnMediaListener mOnMediaListener;

    private boolean isTimeLapsePhotography=false;

    private int timeLapsePhotographySpeed;//延时摄影速度
    private int timeLapseFrameCount;

    public interface OnMediaListener {
        void onStarted();

        void onStopped();
    }


    private VideoManager() {

    }

    public static VideoManager getInstance() {
        if (mInstance == null) {
            mInstance = new VideoManager();
        }
        return mInstance;
    }

    public void onStartVideo(String videoPath, boolean isRecAudio, boolean isInsertPTS, OnMediaListener onMediaListener) {
        // Ignored while a recording is active. The flag becomes true only once the encoder reports
        // onPrepared.
        if (isVideoRecording) return;
        isRecordingError=false;
        mOnMediaListener = onMediaListener;
        // The recorder starts with the renderer's current filter, zoom, translation and geometry.
        // mFrameRate must be set before this call to take effect.
        RecordManager.getInstance().setOutputPath(videoPath);
        RecordManager.getInstance().initThread();
        RecordManager.getInstance().setInsertPTS(isInsertPTS);
        RecordManager.getInstance().setFrameRate(mFrameRate);
        RecordManager.getInstance().setEnableAudioRecording(isRecAudio);
        RecordManager.getInstance().enableHighDefinition(false);
        RecordManager.getInstance().initFilterType(RendererManager.getInstance().getFilterType());
        RecordManager.getInstance().setZoomScale(RendererManager.getInstance().getZoom(), RendererManager.getInstance().getZoomScale(), RendererManager.getInstance().isPreview());
        RecordManager.getInstance().setTranslation(RendererManager.getInstance().getTranslationX(), RendererManager.getInstance().getTranslationY(), RendererManager.getInstance().isPreview());
        RecordManager.getInstance().setVertexArray(RendererManager.getInstance().getVertexArray());
        RecordManager.getInstance().setTexCoordArray(RendererManager.getInstance().getTexCoordArray());
        // Encoder events come back through mEncoderListener, which starts recording once
        // preparation finishes.
        RecordManager.getInstance().initRecorder(PixelHelper.PIXEL_WIDTH, PixelHelper.PIXEL_HEIGHT, mEncoderListener);
    }

    public void onStopVideo() {
        isVideoRecording = false;
        // Clearing the field before shutdown means the next recording's setFrameBuffer builds a
        // new scheduler instead of reusing a stopped one.
        ScheduledExecutorService scheduledExecutorService = mScheduledExecutorService;
        mScheduledExecutorService = null;
        if (scheduledExecutorService != null) scheduledExecutorService.shutdown();
        RecordManager.getInstance().stopRecording();
    }

    public void setMergeMusicPath(String musicPath) {
        isMergeVideo = true;
        mMusicPath = musicPath;
    }

    public void setFilterType(FilterType filterType) {
        RecordManager.getInstance().setFilterType(filterType);
    }

    public void setZoomScale(Zoom type, float zoomScale, boolean isPreview) {
        RecordManager.getInstance().setZoomScale(type, zoomScale, isPreview);
    }

    public void setTranslation(float translationX, float translationY, boolean isPreview) {
        RecordManager.getInstance().setTranslation(translationX, translationY, isPreview);
    }

    /**
     * 设置帧率
     */
    public void setFrameRate(int frameRate) {
        LogUtils.d("setFrameRate", frameRate);
        mFrameRate = frameRate;
    }

    public void setTimeLapsePhotography(boolean timeLapsePhotography) {
        isTimeLapsePhotography = timeLapsePhotography;
    }

    public void setTimeLapsePhotographySpeed(int timeLapsePhotographySpeed) {
        this.timeLapsePhotographySpeed = timeLapsePhotographySpeed;
    }

    /**
     * 保存录像出错
     */
    public void setRecodingError() {
        this.isRecordingError = true;
    }

    public void setFrameBuffer(DataPacket dataPacket) {
        // A null packet, or a frame that arrives while not recording, also stops the scheduler, so
        // stale frames stop being sent.
        if (dataPacket == null|| !isVideoRecording) {
            if (mScheduledExecutorService != null) {
                mScheduledExecutorService.shutdown();
                mScheduledExecutorService = null;
            }
            return;
        }
        mDataPacket = dataPacket;
        // Packets without a positive height leave the recorder's texture and display sizes
        // untouched.
        if (dataPacket.getHeight() > 0) {
            RecordManager.getInstance().setTextureSize(dataPacket.getWidth(), dataPacket.getHeight());
            RecordManager.getInstance().setDisplaySize(PixelHelper.PIXEL_WIDTH, PixelHelper.PIXEL_HEIGHT);
        }
        //延迟摄影
        if (isTimeLapsePhotography) {
            // Time-lapse keeps one frame in every timeLapsePhotographySpeed calls. With a speed of
            // 5, calls 5, 10 and 15 draw, and the counter resets to 0 each time. The speed must be
            // positive, because a zero divisor makes % throw ArithmeticException.
            timeLapseFrameCount++;
            if (timeLapseFrameCount % timeLapsePhotographySpeed == 0) {
                timeLapseFrameCount=0;
                RecordManager.getInstance().drawRecorderBuffer(dataPacket);
            }
        } else {
            if (mScheduledExecutorService == null) {
                // Tick period in microseconds: at 25 fps it is 1000000 / 25 = 40000 us. The
                // scheduler is created once per recording, so a later setFrameRate does not change
                // the running rate. A frame rate of 0 throws here.
                int renderTime = 1000000 / mFrameRate; //us
                mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                mScheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        // Draws the latest packet on every tick whether or not a new one has
                        // arrived. A slower source therefore has frames repeated to hold the fixed
                        // rate.
                        RecordManager.getInstance().drawRecorderBuffer(VideoManager.this.mDataPacket);
                    }
                }, 0, renderTime, TimeUnit.MICROSECONDS);
            }
        }

    }

    private final MediaEncoder.MediaEncoderListener mEncoderListener = new MediaEncoder.MediaEncoderListener() {

        @Override
        public void onPrepared(MediaEncoder encoder) {
            Log.d(TAG, "录制器准备完成");
            // startRecording is called only on the first prepare of a recording, and the recording
            // flag is set afterwards.
            if (!isVideoRecording) {
                Log.d(TAG, "启动录制，发送EGL上下文");
                RecordManager.getInstance().startRecording(null);
            }
            isVideoRecording = true;
            if(isMergeVideo){
                // new Handler() binds to the calling thread's Looper. After one second it creates
                // the path the music-merged video will be written to.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVideoBgmPath = FileUtils.createVideoFileByGL(BaseApplication.SAVE_PATH);
                    }
                },1000);
            }
        }

        @Override
        public void onStarted(MediaEncoder encoder) {
            Log.d(TAG, "录制器开始录制");
            // Listener callbacks are posted to the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(mOnMediaListener!=null){
                        mOnMediaListener.onStarted();
                    }
                }
            });
        }

        @Override
        public void onStopped(MediaEncoder encoder) {
            Log.d(TAG, "录制器停止录制");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(mOnMediaListener!=null){
                        mOnMediaListener.onStopped();
                    }
                }
            });
            isVideoRecording = false;
        }

        @Override
        public void onReleased(MediaEncoder encoder) {
            Log.d(TAG, "录制器释放");
            // A recording marked bad through setRecodingError has its file deleted and skips the
            // database refresh and the music merge.
            if(isRecordingError){//保存视频损坏，直接删除
                FileUtils.deleteFile(RecordManager.getInstance().getOutputPath());
                isRecordingError=false;
                return;
            }

            if (!TextUtils.isEmpty(RecordManager.getInstance().getOutputPath())) {
                FileUtils.refreshDatabase(RecordManager.getInstance().getOutputPath());
            }
            if (isMergeVideo) {
                if (TextUtils.isEmpty(RecordManager.getInstance().getOutputPath())) return;

                // If the delayed path creation from onPrepared has not run yet, the merged file
                // path is created here.
                if (TextUtils.isEmpty(mVideoBgmPath)) {
                    mVideoBgmPath = FileUtils.createVideoFileByGL(BaseApplication.SAVE_PATH);
                }

                final String outputPath = RecordManager.getInstance().getOutputPath();
                // The merge runs on its own thread. outputPath is captured now, so the thread
                // works on the file this recording wrote.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        LogUtils.d("开始添加音乐", outputPath);
                        int result = FFmpegJni.addBgMusic(outputPath, mMusicPath, mVideoBgmPath);
                        LogUtils.d("添加音乐完毕", result);

                        // Only a zero result from addBgMusic deletes the plain recording and
                        // resets the merge state. Any other result keeps the original file and
                        // leaves the merge settings in place.
                        if (result == 0) {
                            if (!TextUtils.isEmpty(mVideoBgmPath))
                                FileUtils.refreshDatabase(mVideoBgmPath);
                            //删除原来的视频
                            FileUtils.deleteFile(outputPath);
                            isMergeVideo = false;
                            mMusicPath = null;
                            mVideoBgmPath = null;
                        }
                    }
                }.start();

            }
            isVideoRecording = false;
        }
    };
}
