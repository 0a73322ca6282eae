package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for ijkplayer's IjkVideoView (tv.danmaku.ijk.media, not served): the view that plays
 * and records the MJ (udpDevType 7) devices' stream. Plain: it decodes no stream, so a recording
 * writes no file; it keeps the play and VR state and reports recording start (0) and end (1, no
 * path) to the listener on the main thread, or -1 for a start while recording or not playing.
 */
public class IjkVideoView extends FrameLayout {

    public interface IVideoView {
        interface OnRecordVideoListener {
            /** what: negative error, 0 started, positive finished (savePath the file, if any). */
            void onRecordVideo(IjkVideoView ijkVideoView, int what, String savePath);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IVideoView.OnRecordVideoListener onRecordVideoListener;
    private String videoPath;
    private boolean playing;
    private boolean recording;
    private boolean vrMode;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    public void start() {
        playing = videoPath != null;
    }

    public void stopPlayback() {
        stopRecordVideo();
        playing = false;
        videoPath = null;
    }

    public void startRecordVideo(String filePath, String fileName, int width, int height) {
        report(recording || !playing ? -1 : 0);
        recording = playing;
    }

    public void stopRecordVideo() {
        if (recording) {
            recording = false;
            report(1);
        }
    }

    // Reported later, so a listener set right after the call still hears it.
    private void report(int what) {
        handler.post(() -> {
            if (onRecordVideoListener != null) {
                onRecordVideoListener.onRecordVideo(this, what, null);
            }
        });
    }

    public void setOnRecordVideoListener(IVideoView.OnRecordVideoListener listener) {
        onRecordVideoListener = listener;
    }

    public boolean isVrMode() {
        return vrMode;
    }

    public void setVrMode(boolean vrMode) {
        this.vrMode = vrMode;
        invalidate();
    }
}
