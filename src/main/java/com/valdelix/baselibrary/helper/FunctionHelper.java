/*
 * Provides static entry points that drive capture features on top of a live video feed: photos,
 * video recording with or without merged music, time-lapse, mirror flip, VR toggling, zoom, filter
 * and translation, and the screen geometry for scale and orientation. Most calls choose defaults
 * from the global PlayInfo device state and push settings into singleton managers
 * (TakePictureManager, RendererManager, VideoManager, PixelHelper). Recording calls then send a
 * start or stop command to the device over UDP or TCP through BaseApplication. State shared
 * between calls lives in static fields: the last record listener (read by sendRecorderError), the
 * flip-in-progress flag, the VR flag and the last video output path. A recording is started and
 * later stopped by calling the same method with isRecord true, then false.
 */
package com.valdelix.baselibrary.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BaseFilterActivity;
import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.ParamsManager;
import com.valdelix.baselibrary.egl.manager.RendererManager;
import com.valdelix.baselibrary.egl.manager.VideoManager;
import com.valdelix.baselibrary.egl.util.TextureRotationUtils;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.ScreenScaleType;
import com.valdelix.baselibrary.model.Watermark;
import com.valdelix.baselibrary.utils.DefaultSPUtils;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.OrientationUtils;
import com.valdelix.baselibrary.utils.ScreenUtils;

import java.io.File;

import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Function helpers:
 * Provided for developers to use
 */
public class FunctionHelper {

    /**
     * Holds the last listener given to the GL path of recordByGL, to recordMusic or to
     * timeLapsePhotography. sendRecorderError reads it to report recorder failures, so it keeps
     * pointing at the most recent caller even after a stop.
     */
    private static OnRecordListener mOnRecordListener;

    /**
     * Set by switchRev and cleared only by its delayed runnable, so flip requests are ignored
     * until the hold time ends.
     */
    private static boolean isReversal; //是否在翻转状态
    /**
     * Toggled by both switchVRMode overloads, but only outside the udpDevType 7 branch, which uses
     * the video view's own VR flag and leaves this unchanged.
     */
    private static boolean isVR = false; //是否在VR模式

    /**
     * 照相
     *
     * @param activity 当前activity
     */
    public static void photograph(BaseFilterActivity activity, OnPhotographListener onPhotographListener) {
        // Passes a null resolution, so the default is chosen from device info further down.
        photograph(activity, null, onPhotographListener);
    }

    public static void photograph(BaseFilterActivity activity, MediaPixel mediaPixel, OnPhotographListener onPhotographListener) {
        // A null watermark is what TakePictureManager receives when the caller gives none.
        photograph(activity, mediaPixel, null, onPhotographListener);
    }

    /**
     * 照相
     *
     * @param activity           当前activity
     * @param mediaPixel         拍照分辨率,null为默认
     * @param watermark          水印
     * @param onPhotographListener 拍照监听器 null为不使用
     */
    public static void photograph(Activity activity, MediaPixel mediaPixel, Watermark watermark, OnPhotographListener onPhotographListener) {
        // Resizing is turned on first and turned off only when the caller gave no resolution and
        // no device rule below matches. An explicit mediaPixel always leaves resizing on.
        TakePictureManager.getInstance().setRemoteImageResize(true);
        //是否使用默认分辨率
        if (mediaPixel == null) {
            // Rules are tried in order and the first match wins. For example, a UDP_4K device type
            // gets P_4K even if its device id would also match a later rule.
            if (PlayInfo.deviceType == PlayInfo.DeviceType.UDP_4K) {
                mediaPixel = MediaPixel.P_4K;
            } else if (PlayInfo.DeviceType.HZ_5G_1080_1 == PlayInfo.deviceType || PlayInfo.DeviceType.UDP_1080 == PlayInfo.deviceType) {
                mediaPixel = MediaPixel.P_1080;
            } else if (PlayInfo.DeviceType.I_1080 == PlayInfo.deviceType) {
                mediaPixel = MediaPixel.P_1080;
            } else if (PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_2048_2048 || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_2048_2048) {
                mediaPixel = MediaPixel.P_4K;
            } else if (PlayInfo.deviceId == PlayInfo.DeviceId._8626_5G_8801_8603_1080P.getId()) {
                mediaPixel = MediaPixel.P_1080;
            } else if (PlayInfo.deviceId == 1 || PlayInfo.deviceId == 2) {
                mediaPixel = MediaPixel.P_720;
            } else if (PlayInfo.deviceType == PlayInfo.DeviceType.HI25K) {
                mediaPixel = MediaPixel.P_720;
            } else {
                TakePictureManager.getInstance().setRemoteImageResize(false);
            }
        }
        // mediaPixel can still be null here when no rule matched, and PicturePixelHelper receives
        // that null as is.
        PicturePixelHelper.setMediaPixel(mediaPixel);
        TakePictureManager.getInstance().setWatermark(watermark);
        TakePictureManager.getInstance().setOnPhotographListener(onPhotographListener);
        // Each call creates a new image file under SAVE_PATH. The watermark and listener are
        // stored on TakePictureManager before RendererManager is asked to take the picture into
        // that file.
        File file = FileUtils.createImageFile(BaseApplication.SAVE_PATH);
        RendererManager.getInstance().onTakePicture(file);
    }

    /**
     * 开始/停止录像
     *
     * @param activity             当前activity
     * @param isRecord             是否录像：true录像，false停止录像
     * @param isNeedAudio          是否需要录音：true需要录音，false不需要录音
     * @param onRecordListener 录像监听器  null为不使用
     */
    public static void recordByGL(BaseFilterActivity activity, boolean isRecord, boolean isNeedAudio, OnRecordListener onRecordListener) {
        // The shorter overloads fill in a null resolution, PlayInfo.frameRate and time-lapse off
        // before reaching the full version.
        recordByGL(activity, isRecord, isNeedAudio, null, onRecordListener);
    }

    /**
     * 开始/停止录像
     *
     * @param activity             当前activity
     * @param isRecord             是否录像：true录像，false停止录像
     * @param isNeedAudio          是否需要录音：true需要录音，false不需要录音
     * @param mediaPixel           录像分辨率,null为默认
     * @param onRecordListener 录像监听器  null为不使用
     */
    public static void recordByGL(BaseFilterActivity activity, boolean isRecord, boolean isNeedAudio, MediaPixel mediaPixel, OnRecordListener onRecordListener) {
        recordByGL(activity, isRecord, isNeedAudio, mediaPixel, PlayInfo.frameRate, false, onRecordListener);
    }

    /**
     * 开始/停止录像
     *
     * @param activity             当前activity
     * @param isRecord             是否录像：true录像，false停止录像
     * @param isNeedAudio          是否需要录音：true需要录音，false不需要录音
     * @param mediaPixel           录像分辨率,null为默认
     * @param onRecordListener 录像监听器  null为不使用
     * @param frameRate            帧率
     */
    public static void recordByGL(BaseFilterActivity activity, boolean isRecord, boolean isNeedAudio, MediaPixel mediaPixel, int frameRate, OnRecordListener onRecordListener) {
        recordByGL(activity, isRecord, isNeedAudio, mediaPixel, frameRate, false, onRecordListener);
    }

    /**
     * 开始/停止录像
     *
     * @param activity             当前activity
     * @param isRecord             是否录像：true录像，false停止录像
     * @param isNeedAudio          是否需要录音：true需要录音，false不需要录音
     * @param mediaPixel           录像分辨率,null为默认
     * @param isLapse              延时摄影
     * @param onRecordListener 录像监听器  null为不使用
     */
    public static void recordByGL(BaseFilterActivity activity, boolean isRecord, boolean isNeedAudio, MediaPixel mediaPixel, boolean isLapse, OnRecordListener onRecordListener) {
        recordByGL(activity, isRecord, isNeedAudio, mediaPixel, PlayInfo.frameRate, isLapse, onRecordListener);
    }

    /**
     * 开始/停止录像
     *
     * @param activity             当前activity
     * @param isRecord             是否录像：true录像，false停止录像
     * @param isNeedAudio          是否需要录音：true需要录音，false不需要录音
     * @param mediaPixel           录像分辨率,null为默认
     * @param frameRate            帧率
     * @param isLapse              延时摄影
     * @param onRecordListener 录像监听器  null为不使用
     */
    public static void recordByGL(final BaseFilterActivity activity, boolean isRecord, boolean isNeedAudio, MediaPixel mediaPixel, int frameRate, boolean isLapse, final OnRecordListener onRecordListener) {

        // Bridges VideoManager start and stop callbacks to the caller's listener, null-checked
        // because null means no listener. It is handed to VideoManager only when a GL recording
        // starts.
        VideoManager.OnMediaListener onMediaListener = new VideoManager.OnMediaListener() {
            @Override
            public void onStarted() {
                if (onRecordListener != null) onRecordListener.onStart();
            }

            @Override
            public void onStopped() {
                if (onRecordListener != null) onRecordListener.onStop();
            }
        };

        // Device type 7 with a non-null activity records through the activity's mjVideoView
        // instead of the GL recorder. With a null activity, even type 7 takes the GL branch below.
        if (7 == PlayInfo.udpDevType && activity != null) {
            // When the caller gives no resolution, the view receives -1 for both width and height.
            int videoWidth = -1;
            int videoHeight = -1;
            if (isRecord) {
                String filePath = FileUtils.createMjVideoDir(BaseApplication.SAVE_PATH); //创建文件
                String fileName = FileUtils.createMjVideoFileName(); //创建文件名字

                if (mediaPixel != null) {
                    // The sizes are read from PixelHelper's static fields right after the preset
                    // is set, so they match this preset.
                    PixelHelper.setMediaPixel(mediaPixel);
                    videoWidth = PixelHelper.PIXEL_WIDTH;
                    videoHeight = PixelHelper.PIXEL_HEIGHT;
                }
                // A start failure is printed and reported through onError. The view's record
                // listener for this call is not registered until after this point.
                try {
                    activity.mjVideoView.startRecordVideo(filePath, fileName, videoWidth, videoHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (onRecordListener != null) onRecordListener.onError(e);
                }
            } else {
                // Stopping needs no file or size. Completion arrives through the listener
                // registered just below.
                activity.mjVideoView.stopRecordVideo();
            }

            // Registered after every start or stop call, replacing the previous one. The codes
            // work as follows: negative is an error and is only logged (onError is not called),
            // zero means started, positive means finished with savePath.
            activity.mjVideoView.setOnRecordVideoListener(new IjkVideoView.IVideoView.OnRecordVideoListener() {
                @Override
                public void onRecordVideo(IjkVideoView ijkVideoView, int what, String savePath) {
                    if (what < 0) {
                        LogUtils.e("录像发生错误");
                    } else if (what == 0) {
                        if (onRecordListener != null) onRecordListener.onStart();
                    } else {
                        if (!ObjectUtils.isEmpty(savePath)) {
                            // A non-empty saved path goes to FileUtils.refreshMediaFile before
                            // onStop is raised, so the listener hears of the stop after that call
                            // returns.
                            FileUtils.refreshMediaFile(activity, new File(savePath));
                        }
                        if (onRecordListener != null) onRecordListener.onStop();
                    }
                }
            });
        } else {
            // Stored for sendRecorderError even when this call ends up stopping.
            mOnRecordListener = onRecordListener;

            // A start request with udpDevType 0 falls into the stop branch below and is handled
            // exactly like a stop.
            if (isRecord && PlayInfo.udpDevType != 0) {
                //是否使用默认分辨率
                if (mediaPixel == null) {
                    //HiSilicon25dv500 480p
                    if ((PlayInfo.deviceId == 50 || PlayInfo.deviceId == 51) && PlayInfo.streamMode == 1) {
                        mediaPixel = MediaPixel.P_480;
                    } else if (PlayInfo.pixelId >= 19 && PlayInfo.pixelId < 30) {
                        // Example: pixelId 25 lies in 19..29, so the preset becomes P_720 and the
                        // caller's frameRate is replaced by 25. pixelId 30 lands in the next rule
                        // instead and keeps the caller's rate.
                        mediaPixel = MediaPixel.P_720;
                        frameRate = 25;
                    } else if (PlayInfo.pixelId >= 30 && PlayInfo.pixelId < 40) {
                        mediaPixel = MediaPixel.P_1080;
                    } else if (PlayInfo.deviceId == PlayInfo.DeviceId._8626_5G_8801_8603_1080P.getId()) {
                        mediaPixel = MediaPixel.P_1080;
                    } else if (PlayInfo.isVGA()) {
                        mediaPixel = MediaPixel.P_720;
                        // VGA devices also force 25 fps, but only when no earlier rule already
                        // matched.
                        frameRate = 25;
                    } else if (PlayInfo.deviceType == PlayInfo.DeviceType.HI25K) {
                        mediaPixel = MediaPixel.P_720;
                    }
                }

                // If no rule matched, mediaPixel is still null when handed to PixelHelper.
                PixelHelper.setMediaPixel(mediaPixel);
                // Kept in the public static field so the file can be found after recording. Each
                // start creates a new file and overwrites the previous path.
                VIDEO_OUTPUT_PATH = FileUtils.createVideoFile(BaseApplication.SAVE_PATH);
                LogUtils.d("record frameRate = ", frameRate, isLapse);
                // The frame rate must be set before onStartVideo, because the start call does not
                // take it.
                VideoManager.getInstance().setFrameRate(frameRate);
                // The local encoder is started before the device is told to record.
                // onMediaListener's callbacks drive the caller's onStart and onStop.
                VideoManager.getInstance().onStartVideo(VIDEO_OUTPUT_PATH, isNeedAudio, isLapse, onMediaListener);

                // The device command is skipped for VGA devices and for Mr100 devices in stream
                // mode 1. Otherwise transMode 0 selects UDP and any other value selects TCP.
                if (PlayInfo.isVGA()) {
                    LogUtils.d("872不发送录像开始指令");
                } else if (PlayInfo.isMr100() && PlayInfo.streamMode == 1) {
                    LogUtils.d("Mr100不发送录像开始指令");
                } else if (PlayInfo.transMode == 0) {
                    BaseApplication.getInstance().udpStartRecord();
                } else {
                    BaseApplication.getInstance().tcpStartRecord();
                }
            } else {
                // The local recorder stops before the device stop command. The same skip rules as
                // the start branch decide whether that command is sent and by which transport.
                VideoManager.getInstance().onStopVideo();
                if (PlayInfo.isVGA()) {
                    LogUtils.d("872不发送录像结束指令");
                } else if (PlayInfo.isMr100() && PlayInfo.streamMode == 1) {
                    LogUtils.d("Mr100不发送录像结束指令");
                } else if (PlayInfo.transMode == 0) {
                    BaseApplication.getInstance().udpStopRecord();
                } else {
                    BaseApplication.getInstance().tcpStopRecord();
                }
            }

        }
    }

    /**
     * Written on each GL recording start and each time-lapse start. recordMusic writes to a local
     * path and leaves this field alone. It is null until the first such start.
     */
    public static String VIDEO_OUTPUT_PATH;

    /**
     * 录音
     *
     * @param isRecord             是：开始录音，否：结束录音
     * @param musicPath            本地音乐地址
     * @param onRecordListener 录音监听器
     */
    public static void recordMusic(boolean isRecord, String musicPath, OnRecordListener onRecordListener) {
        // No resolution is given, so the default comes from device info inside.
        recordMusic(isRecord, musicPath, null, onRecordListener);
    }

    /**
     * 录音
     *
     * @param isRecord             是：开始录音，否：结束录音
     * @param musicPath            本地音乐地址
     * @param mediaPixel           录音分辨率
     * @param onRecordListener 录音监听器
     */
    public static void recordMusic(boolean isRecord, String musicPath, MediaPixel mediaPixel, final OnRecordListener onRecordListener) {
        // A null path returns before anything else, so the listener is not stored and no recording
        // state changes.
        if (musicPath == null) {
            return;
        }

        VideoManager.OnMediaListener onMediaListener = new VideoManager.OnMediaListener() {
            @Override
            public void onStarted() {
                if (onRecordListener != null) onRecordListener.onStart();
            }

            @Override
            public void onStopped() {
                if (onRecordListener != null) onRecordListener.onStop();
            }
        };

        // The merge path is set even when the device check below fails and nothing is recorded.
        mOnRecordListener = onRecordListener;
        VideoManager.getInstance().setMergeMusicPath(musicPath);

        // Requires a nonzero device type, a live connection and a type other than 7. Otherwise
        // both start and stop requests are ignored.
        if (PlayInfo.udpDevType != 0 && BaseApplication.isDeviceConnected() && 7 != PlayInfo.udpDevType) {
            if (isRecord) {
                //是否使用默认分辨率
                if (mediaPixel == null) {
                    // Uses the same rule order as recordByGL, but no rule changes the frame rate;
                    // PlayInfo.frameRate is always used.
                    if ((PlayInfo.deviceId == 50 || PlayInfo.deviceId == 51) && PlayInfo.streamMode == 1) {
                        mediaPixel = MediaPixel.P_480;
                    } else if (PlayInfo.pixelId >= 19 && PlayInfo.pixelId < 30) {
                        mediaPixel = MediaPixel.P_720;
                    } else if (PlayInfo.pixelId >= 30 && PlayInfo.pixelId < 40) {
                        mediaPixel = MediaPixel.P_1080;
                    } else if (PlayInfo.deviceId == PlayInfo.DeviceId._8626_5G_8801_8603_1080P.getId()) {
                        mediaPixel = MediaPixel.P_1080;
                    } else if (PlayInfo.isVGA()) {
                        mediaPixel = MediaPixel.P_720;
                    } else if (PlayInfo.deviceType == PlayInfo.DeviceType.HI25K) {
                        mediaPixel = MediaPixel.P_720;
                    }
                }

                PixelHelper.setMediaPixel(mediaPixel);
                String outputPath = FileUtils.createVideoFile(BaseApplication.SAVE_PATH);
                VideoManager.getInstance().setFrameRate(PlayInfo.frameRate);
                // Both flags are false. By the argument order used in recordByGL, that means no
                // microphone audio and no time-lapse.
                VideoManager.getInstance().onStartVideo(outputPath, false, false, onMediaListener);

                // Unlike recordByGL, only VGA devices skip the device command here; Mr100 in
                // stream mode 1 still receives it.
                if (!PlayInfo.isVGA()) {
                    if (PlayInfo.transMode == 0) {
                        BaseApplication.getInstance().udpStartRecord();
                    } else {
                        BaseApplication.getInstance().tcpStartRecord();
                    }
                }

            } else {
                VideoManager.getInstance().onStopVideo();
                if (!PlayInfo.isVGA()) {
                    if (PlayInfo.transMode == 0) {
                        BaseApplication.getInstance().udpStopRecord();
                    } else {
                        BaseApplication.getInstance().tcpStopRecord();
                    }
                }
            }
        }
    }

    /**
     * 延时摄影
     *
     * @param isRecord 是：开始录像，否：结束录像
     * @param mediaPixel 录像分辨率
     * @param speed 速度
     * @param onRecordListener 录像监听器
     */
    public static void timeLapsePhotography(boolean isRecord, MediaPixel mediaPixel, int speed, final OnRecordListener onRecordListener) {

        VideoManager.OnMediaListener onMediaListener = new VideoManager.OnMediaListener() {
            @Override
            public void onStarted() {
                if (onRecordListener != null) onRecordListener.onStart();
            }

            @Override
            public void onStopped() {
                if (onRecordListener != null) onRecordListener.onStop();
            }
        };
        mOnRecordListener = onRecordListener;

        // Nothing is started when no device is connected, though the listener is still stored; a
        // stop always closes the local recorder.
        if (BaseApplication.isDeviceConnected() || !isRecord) {
            if (isRecord) {

                // The caller's mediaPixel is used as given, with no device default, so a null
                // reaches PixelHelper unchanged.
                PixelHelper.setMediaPixel(mediaPixel);
                VIDEO_OUTPUT_PATH = FileUtils.createTimeLapseVideoFile(BaseApplication.SAVE_PATH);
                VideoManager.getInstance().setFrameRate(PlayInfo.frameRate);
                // Time-lapse mode and its speed are set on VideoManager before starting, and
                // onStartVideo is also told isLapse is true.
                VideoManager.getInstance().setTimeLapsePhotography(true);
                VideoManager.getInstance().setTimeLapsePhotographySpeed(speed);
                VideoManager.getInstance().onStartVideo(VIDEO_OUTPUT_PATH, false, true, onMediaListener);

                // Only VGA devices skip the device command here.
                if (!PlayInfo.isVGA()) {
                    if (PlayInfo.transMode == 0) {
                        BaseApplication.getInstance().udpStartRecord();
                    } else {
                        BaseApplication.getInstance().tcpStartRecord();
                    }
                }
            } else {
                VideoManager.getInstance().onStopVideo();
                if (!PlayInfo.isVGA()) {
                    if (PlayInfo.transMode == 0) {
                        BaseApplication.getInstance().udpStopRecord();
                    } else {
                        BaseApplication.getInstance().tcpStopRecord();
                    }
                }
            }
        }
    }

    /**
     * 翻转镜像
     *
     * @param onRevListener 翻转监听器
     */
    public static void switchRev(OnRevListener onRevListener) {
        // The default hold time is 1500 ms.
        switchRev(onRevListener, 1500);
    }

    /**
     * 翻转镜像
     *
     * @param onRevListener 翻转监听器
     * @param delay         维持翻转时间
     */
    public static void switchRev(final OnRevListener onRevListener, int delay) {
        // A flip requested while one is in progress is dropped without calling onStart or onEnd.
        if (isReversal) {
            return;
        }
        if (onRevListener != null) onRevListener.onStart();
        // Rendering stays paused for the whole hold time and resumes only in the delayed runnable.
        RendererManager.getInstance().setStartRender(false);
        isReversal = true;
        switchRev();
        // new Handler() binds to the calling thread's Looper, so the caller must be on a Looper
        // thread such as the main thread. After delay ms (1500 by default) the runnable clears the
        // flag and resumes rendering, then calls onEnd.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isReversal = false;
                RendererManager.getInstance().setStartRender(true);
                if (onRevListener != null) onRevListener.onEnd();
            }
        }, delay);
    }

    /**
     * Either flips the stored sub-camera angle, for device ids 50 or 51 in stream mode 1, or
     * toggles the device mirror.
     */
    private static void switchRev() {
        //HiSilicon25dv500 480p
        if ((PlayInfo.deviceId == 50 || PlayInfo.deviceId == 51) && PlayInfo.streamMode == 1) {
            int subCameraAngle = DefaultSPUtils.getInstance().get50And51SubCameraAngle();
            // Only -90 counts as flipped: -90 becomes 90, and any other stored value, including an
            // initial one, becomes -90. Repeated calls therefore alternate between the two.
            boolean isSubReversal = subCameraAngle == -90;
            if (isSubReversal) {
                subCameraAngle = 90;
            } else {
                subCameraAngle = -90;
            }
            DefaultSPUtils.getInstance().set50And51SubCameraAngle(subCameraAngle);
        } else {
            // The new state is computed first and the matching one-byte command is sent.
            // PlayInfo.mirror is updated only after the send, so successive calls alternate
            // between the two commands.
            boolean isMirror = !PlayInfo.mirror;
            if (isMirror) {
                BaseApplication.getInstance().writeUDPCmd(new byte[]{0x02});
            } else {
                BaseApplication.getInstance().writeUDPCmd(new byte[]{0x01});
            }
            PlayInfo.mirror = isMirror;
        }
    }

    /**
     * VR模式切换（只为有图传画面的时候使用）
     *
     * @param baseFilterActivity    当前activity
     * @param onSwitchVRModeListener vr改变监听器 null为不使用
     */
    public static void switchVRMode(BaseFilterActivity baseFilterActivity, OnSwitchVRModeListener onSwitchVRModeListener) {
        // Type 7 toggles the view's own VR flag and dereferences the activity, so the activity
        // must not be null. Other types toggle the shared isVR, just like the one-argument
        // overload.
        if(7 == PlayInfo.udpDevType){
            if(!baseFilterActivity.mjVideoView.isVrMode()){
                baseFilterActivity.mjVideoView.setVrMode(true);
                if (onSwitchVRModeListener != null) onSwitchVRModeListener.onOpen();
            }else{
                baseFilterActivity.mjVideoView.setVrMode(false);
                if (onSwitchVRModeListener != null) onSwitchVRModeListener.onClose();
            }
        }else{
            // Because isVR is shared with the overload below, mixing the two overloads still
            // alternates a single state.
            isVR = !isVR;
            RendererManager.getInstance().switchVR(isVR);

            if (isVR) {
                if (onSwitchVRModeListener != null) onSwitchVRModeListener.onOpen();
            } else {
                if (onSwitchVRModeListener != null) onSwitchVRModeListener.onClose();
            }
        }

    }

    /**
     * VR模式切换（只为没有图传画面的时候使用）
     *
     * @param onSwitchVRModeListener vr改变监听器 null为不使用
     */
    public static void switchVRMode(OnSwitchVRModeListener onSwitchVRModeListener) {

        // Each call flips isVR. The listener gets onOpen when it becomes true and onClose when it
        // becomes false.
        isVR = !isVR;
        RendererManager.getInstance().switchVR(isVR);

        if (isVR) {
            if (onSwitchVRModeListener != null) onSwitchVRModeListener.onOpen();
        } else {
            if (onSwitchVRModeListener != null) onSwitchVRModeListener.onClose();
        }

    }

    /**
     * 设置焦距
     *
     * @param defaultZoom defaultZoom
     * @param zoomScale   zoomScale
     */
    public static void setZoomScale(Zoom defaultZoom, float zoomScale) {
        // Passes isReset as false.
        setZoomScale(defaultZoom, zoomScale, false);
    }

    /**
     * 设置焦距
     *
     * @param defaultZoom defaultZoom
     * @param zoomScale   zoomScale
     * @param isReset     isReset
     */
    public static void setZoomScale(Zoom defaultZoom, float zoomScale, boolean isReset) {
        // Applied to both the preview renderer and the recording pipeline, so recorded frames get
        // the same zoom as the preview.
        RendererManager.getInstance().setZoomScale(defaultZoom, zoomScale, isReset);
        VideoManager.getInstance().setZoomScale(defaultZoom, zoomScale, isReset);
    }

    /**
     * 设置滤镜
     *
     * @param filterType 滤镜类型
     */
    public static void setFilterType(FilterType filterType) {
        // Applied to both preview and recorder, so recordings use the same filter that is shown.
        RendererManager.getInstance().setFilterType(filterType);
        VideoManager.getInstance().setFilterType(filterType);
    }

    /**
     * 设置偏移
     *
     * @param x
     * @param y
     */
    public static void setTranslation(float x, float y) {
        setTranslation(x, y, false);
    }

    /**
     * 设置偏移
     *
     * @param x
     * @param y
     */
    public static void setTranslation(float x, float y, boolean isReset) {
        // isReset is passed through to both preview and recorder, so both stay at the same offset.
        RendererManager.getInstance().setTranslation(x, y, isReset);
        VideoManager.getInstance().setTranslation(x, y, isReset);
    }

    /**
     * 发送录像错误消息
     *
     * @param throwable error
     */
    public static void sendRecorderError(Throwable throwable) {
        // Read once into a final local, so the posted runnable uses the listener current at call
        // time even if a new recording replaces mOnRecordListener before it runs.
        final OnRecordListener onRecordListener = mOnRecordListener;
        // With no stored listener nothing is posted, so the recorder is neither marked nor stopped
        // here.
        if (onRecordListener != null) {
            // Posting to the main Looper lets this be called from any thread. The error flag is
            // set before onStopVideo, and only then does the listener get onError.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    //录像出错，关闭混合器
                    VideoManager.getInstance().setRecodingError();
                    VideoManager.getInstance().onStopVideo();
                    onRecordListener.onError(throwable);
                }
            });
        }
    }


    /**
     * 设定新屏幕比例
     */
    public static void setScreenScale(ScreenScaleType screenScaleType) {
        // The chosen type is stored in PlayInfo before the geometry is computed.
        PlayInfo.screenScaleType = screenScaleType;
        // These default clones are used only by the default case; each named case replaces both
        // arrays.
        float[] cubeBuffer = TextureRotationUtils.CubeVertices.clone();  //顶点
        float[] textureBuffer = TextureRotationUtils.TextureVertices.clone(); //纹理坐标

        Context context = ParamsManager.context;
        float ratio;
        int screenWidth;
        int screenHeight;

        switch (screenScaleType) {

            case FULL_16_TO_9: //全屏16/9

                //水平方向截屏或拉伸
                screenWidth = ScreenUtils.getPxHeight(context) * 16 / 9;
                // Example on a 1080 by 2340 px screen: 1080*16/9 = 1920 and ratio = 1920/2340 ≈
                // 0.82, so the quad spans x from -0.82 to 0.82 while the full 0..1 texture is
                // kept. The multiply happens before the integer division, so the width truncates
                // toward zero.
                ratio = (float) screenWidth / ScreenUtils.getPxWidth(context);

                LogUtils.i(ScreenUtils.getPxHeight(context), screenWidth, ratio);

                cubeBuffer = new float[]{
                        -ratio, 1.0f,
                        -ratio, -1.0f,
                        ratio, 1.0f,
                        ratio, -1.0f,
                };

                textureBuffer = new float[]{
                        0.0f, 0.0f,
                        0.0f, 1.0f,
                        1.0f, 0.0f,
                        1.0f, 1.0f
                };

                break;

            case FULL_4_TO_3: //全屏4/3

                //水平方向截屏或拉伸
                screenWidth = ScreenUtils.getPxHeight(context) * 4 / 3;
                // Same scheme with 4/3: 1080*4/3 = 1440, giving ratio ≈ 0.615 on a 2340 px wide
                // screen.
                ratio = (float) screenWidth / ScreenUtils.getPxWidth(context);

                LogUtils.i(screenWidth, ratio);

                cubeBuffer = new float[]{
                        -ratio, 1.0f,
                        -ratio, -1.0f,
                        ratio, 1.0f,
                        ratio, -1.0f,
                };

                textureBuffer = new float[]{
                        0.0f, 0.0f,
                        0.0f, 1.0f,
                        1.0f, 0.0f,
                        1.0f, 1.0f
                };

                break;

            case CUT_9_TO_16: //截屏9/16

                //竖直方向进行截屏
                screenWidth = ScreenUtils.getPxHeight(context) * 9 / 16;
                // Cut cases narrow both the quad and the sampled texture by the same ratio,
                // centered on 0.5. Example: 1080*9/16 = 607 (9720/16 truncated), ratio 607/2340 ≈
                // 0.259, so texture x runs from about 0.370 to 0.630.
                ratio = (float) screenWidth / ScreenUtils.getPxWidth(context);

                LogUtils.i(screenWidth, ratio);

                cubeBuffer = new float[]{
                        -ratio, 1.0f,
                        -ratio, -1.0f,
                        ratio, 1.0f,
                        ratio, -1.0f,
                };
                textureBuffer = new float[]{
                        0.5f - 0.5f * ratio, 0.0f,
                        0.5f - 0.5f * ratio, 1.0f,
                        0.5f + 0.5f * ratio, 0.0f,
                        0.5f + 0.5f * ratio, 1.0f,
                };

                break;

            case CUT_3_TO_4: //截屏3/4

                //竖直方向进行截屏
                screenWidth = ScreenUtils.getPxHeight(context) * 3 / 4;
                // Example: 1080*3/4 = 810, giving ratio ≈ 0.346 on a 2340 px wide screen.
                ratio = (float) screenWidth / ScreenUtils.getPxWidth(context);

                LogUtils.i(screenWidth, ratio);

                cubeBuffer = new float[]{
                        -ratio, 1.0f,
                        -ratio, -1.0f,
                        ratio, 1.0f,
                        ratio, -1.0f,
                };
                textureBuffer = new float[]{
                        0.5f - 0.5f * ratio, 0.0f,
                        0.5f - 0.5f * ratio, 1.0f,
                        0.5f + 0.5f * ratio, 0.0f,
                        0.5f + 0.5f * ratio, 1.0f,
                };

                break;

            case CUT_1_TO_1: //截屏1/1

                //竖直方向进行截屏
                screenHeight = ScreenUtils.getPxHeight(context);
                // Square uses the full height as width. Example: ratio = 1080/2340 ≈ 0.462, so
                // texture x runs from about 0.269 to 0.731.
                ratio = (float) screenHeight / ScreenUtils.getPxWidth(context);

                LogUtils.i(screenHeight, ratio);

                cubeBuffer = new float[]{
                        -ratio, 1.0f,
                        -ratio, -1.0f,
                        ratio, 1.0f,
                        ratio, -1.0f,
                };

                textureBuffer = new float[]{
                        0.5f - 0.5f * ratio, 0.0f,
                        0.5f - 0.5f * ratio, 1.0f,
                        0.5f + 0.5f * ratio, 0.0f,
                        0.5f + 0.5f * ratio, 1.0f,
                };

                break;

            default:
                // Types not listed keep the cloned default vertex and texture arrays.
                break;
        }

        // Both arrays replace whatever the renderer held before.
        RendererManager.getInstance().setTexCoordArray(textureBuffer);
        RendererManager.getInstance().setVertexArray(cubeBuffer);
    }


    /**
     * 设定屏幕方向
     *
     * @param screenOrientation
     */
    public static void screenOrientation(OrientationUtils.ScreenOrientation screenOrientation) {
        // Stored globally before the geometry is computed.
        OrientationUtils.ORIENTATION = screenOrientation;
        float[] cubeBuffer = TextureRotationUtils.CubeVertices.clone();  //顶点
        float[] textureBuffer = TextureRotationUtils.TextureVertices.clone(); //纹理坐标

        Context context = ParamsManager.context;

        // Portrait crops the texture to a centered 9/16 strip like CUT_9_TO_16, but lists the
        // coordinates in a different order (x changes across the first two pairs instead of y),
        // while the vertices stay the cloned defaults. With 1080 by 2340 px, ratio ≈ 0.259 and x
        // runs between about 0.630 and 0.370.
        if (screenOrientation == OrientationUtils.ScreenOrientation.PORTRAIT) {
            //竖直方向进行截屏
            int screenWidth = ScreenUtils.getPxHeight(context) * 9 / 16;
            float ratio = (float) screenWidth / ScreenUtils.getPxWidth(context);
            textureBuffer = new float[]{
                    0.5f + 0.5f * ratio, 0.0f,
                    0.5f - 0.5f * ratio, 0.0f,
                    0.5f + 0.5f * ratio, 1.0f,
                    0.5f - 0.5f * ratio, 1.0f,
            };
        } else {
            // This branch passes the shared TextureVertices array itself rather than the clone
            // made above.
            textureBuffer = TextureRotationUtils.TextureVertices;
        }

        RendererManager.getInstance().setTexCoordArray(textureBuffer);
        RendererManager.getInstance().setVertexArray(cubeBuffer);
    }


}
