/*
 * The singleton recorder's public setters only store volatile fields; the real work runs as tasks
 * posted to one HandlerThread, so calls must come in this order: initThread, then initRecorder
 * (prepare makes the muxer and encoders), then startRecording (start makes a recordable context on
 * the encoder's input surface plus a FrameDrawer), then drawRecorderBuffer for each frame, then
 * stopRecording. Each draw reads the newest packet and settings when it runs. The audio thread
 * polls isRecording to know when to finish, and stop waits for it before releasing encoders and
 * muxer.
 */
package com.valdelix.baselibrary.egl.manager;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

import com.valdelix.baselibrary.egl.encoder.MediaEncoder;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.gles.EglCore;
import com.valdelix.baselibrary.egl.gles.WindowSurface;
import com.valdelix.baselibrary.egl.util.TextureRotationUtils;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.utils.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The recorder VideoManager drives. On its own thread it draws the frames it is given through DataFilter (geometry,
 * zoom, translation) and the chosen filter into the video encoder's input surface, records the microphone into an AAC
 * encoder when audio is on, and writes one MP4. The listener hears onPrepared (once per encoder), onStarted,
 * onStopped and onReleased, all on the record thread. Failures go to FunctionHelper.sendRecorderError.
 */
public class RecordManager {

    /**
     * 44.1 kHz mono 16-bit PCM feeds both AudioRecord and the AAC encoder; one 2048-byte read is
     * 1024 samples, about 23.2 ms.
     */
    private static final int SAMPLE_RATE = 44100;
    private static final int AUDIO_BIT_RATE = 64000;
    private static final int AUDIO_BUFFER_SIZE = 2048;

    private static RecordManager mInstance;

    /**
     * Volatile because caller threads write these fields while the record and audio threads read
     * them.
     */
    private volatile String mOutputPath;
    private volatile boolean isInsertPTS;
    private volatile int mFrameRate = 25;
    private volatile boolean isEnableAudio;
    private volatile boolean isHighDefinition;
    private volatile FilterType mFilterType = FilterType.SOURCE;
    private volatile Zoom mZoom = Zoom.CENTER_INVARIANT;
    private volatile float mZoomScale = 1.0f;
    private volatile boolean mIsPreview;
    private volatile float mTranslationX;
    private volatile float mTranslationY;
    private volatile float[] mVertexArray = TextureRotationUtils.CubeVertices;
    private volatile float[] mTexCoordArray = TextureRotationUtils.TextureVertices;
    private volatile int mTextureWidth;
    private volatile int mTextureHeight;
    private volatile int mDisplayWidth;
    private volatile int mDisplayHeight;
    private volatile DataPacket mDataPacket;
    /**
     * Written by the caller thread and the record thread, and polled by the audio thread to end
     * its loop.
     */
    private volatile boolean isRecording;
    // One error report per recording.
    private volatile boolean isFailed;

    private HandlerThread mThread;
    private volatile Handler mHandler;
    /**
     * True while mDrawRunnable is queued, so bursts of packets collapse into one draw.
     */
    private final AtomicBoolean isDrawPending = new AtomicBoolean();

    // Record thread only.
    private MediaEncoder.MediaEncoderListener mListener;
    private MediaEncoder.Muxer mMuxer;
    private MediaEncoder mVideoEncoder;
    private MediaEncoder mAudioEncoder;
    private Thread mAudioThread;
    private EglCore mEglCore;
    private WindowSurface mWindowSurface;
    private FrameDrawer mDrawer;
    private long mFrameCount;

    private RecordManager() {
    }

    /**
     * Synchronized so two concurrent first calls still create only one instance.
     */
    public static synchronized RecordManager getInstance() {
        if (mInstance == null) {
            mInstance = new RecordManager();
        }
        return mInstance;
    }

    /**
     * Starts the record thread (once; later recordings reuse it, so they run one after the other).
     */
    public synchronized void initThread() {
        // The thread is never quit here, so it outlives each recording.
        if (mThread == null) {
            mThread = new HandlerThread("RecordManager");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }
    }

    public void setOutputPath(String outputPath) {
        mOutputPath = outputPath;
    }

    public String getOutputPath() {
        return mOutputPath;
    }

    /**
     * true: frames are stamped at 1 / frame rate apart whenever they come (time-lapse); false: at the time drawn.
     */
    public void setInsertPTS(boolean insertPTS) {
        isInsertPTS = insertPTS;
    }

    public void setFrameRate(int frameRate) {
        mFrameRate = frameRate;
    }

    public void setEnableAudioRecording(boolean enableAudio) {
        isEnableAudio = enableAudio;
    }

    /**
     * Higher bit rate.
     */
    public void enableHighDefinition(boolean highDefinition) {
        isHighDefinition = highDefinition;
    }

    public void initFilterType(FilterType filterType) {
        mFilterType = filterType;
    }

    public void setFilterType(FilterType filterType) {
        mFilterType = filterType;
    }

    public void setZoomScale(Zoom zoom, float zoomScale, boolean isPreview) {
        mZoom = zoom;
        mZoomScale = zoomScale;
        mIsPreview = isPreview;
    }

    public void setTranslation(float translationX, float translationY, boolean isPreview) {
        mTranslationX = translationX;
        mTranslationY = translationY;
        mIsPreview = isPreview;
    }

    public void setVertexArray(float[] vertexArray) {
        mVertexArray = vertexArray;
    }

    public void setTexCoordArray(float[] texCoordArray) {
        mTexCoordArray = texCoordArray;
    }

    /**
     * Size of the frames given.
     */
    public void setTextureSize(int width, int height) {
        mTextureWidth = width;
        mTextureHeight = height;
    }

    /**
     * Size of the video.
     */
    public void setDisplaySize(int width, int height) {
        mDisplayWidth = width;
        mDisplayHeight = height;
    }

    /**
     * Makes the MP4 muxer and the encoders of a width x height video, then tells the listener (onPrepared).
     */
    public void initRecorder(final int width, final int height, final MediaEncoder.MediaEncoderListener listener) {
        mDisplayWidth = width;
        mDisplayHeight = height;
        // mHandler is only set by initThread, which must have run first.
        mHandler.post(() -> prepare(width, height, listener));
    }

    /**
     * Starts drawing into the video encoder (and the microphone); sharedContext may be null.
     */
    public void startRecording(final EGLContext sharedContext) {
        mHandler.post(() -> start(sharedContext));
    }

    public void stopRecording() {
        // Cleared before posting so the audio loop and any draws already queued stop at once,
        // without waiting for stop.
        isRecording = false;
        Handler handler = mHandler;
        if (handler != null) handler.post(this::stop);
    }

    /**
     * Records the packet as the next frame; while a draw is waiting, only the newest packet is drawn.
     */
    public void drawRecorderBuffer(DataPacket dataPacket) {
        mDataPacket = dataPacket;
        Handler handler = mHandler;
        // Only the caller that flips the flag posts; later packets just replace mDataPacket, so
        // three packets arriving while one draw waits give a single draw of the third.
        if (isRecording && dataPacket != null && handler != null && isDrawPending.compareAndSet(false, true)) {
            handler.post(mDrawRunnable);
        }
    }

    private final Runnable mDrawRunnable = () -> {
        // Cleared before drawing so a packet that arrives during the draw queues the next one.
        isDrawPending.set(false);
        draw();
    };

    private void prepare(int width, int height, MediaEncoder.MediaEncoderListener listener) {
        mListener = listener;
        // Reset so this recording can report its own first error.
        isFailed = false;
        try {
            mMuxer = new MediaEncoder.Muxer(mOutputPath, isEnableAudio ? 2 : 1);
            // Bits per second = pixels per second times a factor: 1280x720 at 25 fps gives
            // 3,456,000, or 5,760,000 with high definition; the cast truncates.
            int bitRate = (int) (width * height * mFrameRate * (isHighDefinition ? 0.25f : 0.15f));
            mVideoEncoder = MediaEncoder.createVideoEncoder(mMuxer, width, height, mFrameRate, bitRate);
            if (isEnableAudio) {
                mAudioEncoder = MediaEncoder.createAudioEncoder(mMuxer, SAMPLE_RATE, AUDIO_BIT_RATE, AUDIO_BUFFER_SIZE);
            }
        } catch (Exception e) {
            // After a failure the listener hears nothing, and a null mVideoEncoder makes start
            // return early.
            onError(e);
            return;
        }
        LogUtils.d("录像准备", mOutputPath, width, height, mFrameRate, isEnableAudio);
        listener.onPrepared(mVideoEncoder);
        if (mAudioEncoder != null) listener.onPrepared(mAudioEncoder);
    }

    private void start(EGLContext sharedContext) {
        // Without an encoder, or with a context already made, start does nothing, so a repeated
        // startRecording makes no second context.
        if (mVideoEncoder == null || mEglCore != null) return;
        try {
            mEglCore = new EglCore(sharedContext, EglCore.FLAG_RECORDABLE);
            // Passing true lets WindowSurface.release in stop also release the encoder's input
            // Surface.
            mWindowSurface = new WindowSurface(mEglCore, mVideoEncoder.getInputSurface(), true);
            mWindowSurface.makeCurrent();
            // FrameDrawer creates textures, so the context must be current first.
            mDrawer = new FrameDrawer(mFilterType);
            mFrameCount = 0;
        } catch (Exception e) {
            onError(e);
            return;
        }
        // Set only once GL is ready, so draws and the audio thread don't start early.
        isRecording = true;
        if (mAudioEncoder != null) {
            // A local copy, so the audio thread never reads a field that stop nulls.
            final MediaEncoder audioEncoder = mAudioEncoder;
            mAudioThread = new Thread(() -> recordAudio(audioEncoder), "RecordAudio");
            mAudioThread.start();
        }
        mListener.onStarted(mVideoEncoder);
    }

    private void draw() {
        DataPacket packet = mDataPacket;
        // A null mEglCore means recording was never started or has already stopped.
        if (!isRecording || packet == null || mEglCore == null) return;
        try {
            mWindowSurface.makeCurrent();
            // Read once, so drawPicture and the viewport use the same size even if setDisplaySize
            // runs meanwhile.
            int width = mDisplayWidth;
            int height = mDisplayHeight;
            // The frames' size is setTextureSize's when given.
            int texture = mDrawer.drawPicture(packet, width, height,
                    mTextureWidth > 0 ? mTextureWidth : packet.getWidth(),
                    mTextureHeight > 0 ? mTextureHeight : packet.getHeight(), mVertexArray, mTexCoordArray,
                    mFilterType, mZoom, mZoomScale, mIsPreview, mTranslationX, mTranslationY);
            // Clears the encoder surface to opaque black before the filter pass draws into it.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glViewport(0, 0, width, height);
            mDrawer.drawFrame(texture);
            // With insertPTS at 25 fps, frame n is stamped n*40,000,000 ns (frame 3 at 120 ms)
            // whenever it arrives; otherwise the monotonic clock is used.
            long nsecs = isInsertPTS ? mFrameCount * 1_000_000_000L / mFrameRate : System.nanoTime();
            mFrameCount++;
            // Set before the swap so the stamp applies to this frame.
            mWindowSurface.setPresentationTime(nsecs);
            mWindowSurface.swapBuffers();
            // false pulls whatever output is ready without ending the stream.
            mVideoEncoder.drain(false);
        } catch (Exception e) {
            // Also ends the audio loop after a failed frame.
            isRecording = false;
            onError(e);
        }
    }

    /**
     * Audio thread: microphone PCM into the AAC encoder until the recording stops, stamped by the samples read.
     */
    private void recordAudio(MediaEncoder encoder) {
        // Twice the larger of the system minimum and one read, so reads have headroom.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), AUDIO_BUFFER_SIZE) * 2;
        AudioRecord audioRecord = null;
        byte[] buffer = new byte[AUDIO_BUFFER_SIZE];
        // Microseconds on the same clock that stamps video when insertPTS is off.
        long startUs = System.nanoTime() / 1000;
        long bytes = 0;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            while (isRecording) {
                // read blocks until data is ready; zero or negative results are not encoded.
                int length = audioRecord.read(buffer, 0, buffer.length);
                if (length > 0) {
                    // 2 bytes a sample
                    encoder.encode(buffer, length, startUs + bytes * 500_000 / SAMPLE_RATE);
                    bytes += length;
                }
                encoder.drain(false);
            }
            // The end-of-stream stamp comes right after the last audio buffer.
            encoder.endOfStream(startUs + bytes * 500_000 / SAMPLE_RATE);
        } catch (Exception e) {
            onError(e);
        } finally {
            // Released even when encoding threw.
            if (audioRecord != null) audioRecord.release();
        }
    }

    private void stop() {
        MediaEncoder.MediaEncoderListener listener = mListener;
        // A null listener means nothing was prepared or stop already ran, so a second
        // stopRecording does nothing.
        if (listener == null) return;
        mListener = null;
        isRecording = false;
        MediaEncoder videoEncoder = mVideoEncoder;
        listener.onStopped(videoEncoder);
        Exception error = null;
        try {
            if (mAudioThread != null) {
                // Waits for the audio thread to send its end of stream before the video and the
                // muxer are closed.
                mAudioThread.join();
                mAudioThread = null;
            }
            if (mEglCore != null) {
                // Only runs when start made GL: the video stream is ended, then the drawer is
                // released while its context is still current, then the surface, then the context.
                videoEncoder.endOfStream(0);
                mDrawer.release();
                mWindowSurface.release();
                mEglCore.release();
                mEglCore = null;
            }
            // The encoders are released even when recording never started.
            if (videoEncoder != null) videoEncoder.release();
            if (mAudioEncoder != null) mAudioEncoder.release();
            // A false return from the muxer's release is turned into an error.
            if (mMuxer != null && !mMuxer.release()) {
                error = new IllegalStateException("录像没有数据");
            }
        } catch (Exception e) {
            error = e;
        }
        // Cleared even after an exception, so the next prepare starts fresh.
        mVideoEncoder = null;
        mAudioEncoder = null;
        mMuxer = null;
        LogUtils.d("录像结束", mOutputPath, mFrameCount);
        // onReleased is always called once the listener check passes, before any error is
        // reported.
        listener.onReleased(videoEncoder);
        if (error != null) onError(error);
    }

    private void onError(Exception e) {
        LogUtils.e("录像出错 " + e);
        // Every error is logged, but only the first one per recording reaches FunctionHelper;
        // prepare clears isFailed.
        if (isFailed) return;
        isFailed = true;
        FunctionHelper.sendRecorderError(e);
    }
}
