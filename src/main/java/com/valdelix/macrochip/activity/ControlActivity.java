/*
 * Runs a drone's live control screen: it shows the video with filters, zoom and VR, and turns
 * on-screen sticks, buttons, voice commands and device key reports into flight values that a
 * background loop sends over UDP. Frames from the player callbacks go to optional hand-gesture,
 * vision-obstacle and target-tracking workers, whose results come back as messages to myHandler on
 * the main thread. openSendThread starts one of two send loops, chosen by model: SendHuiYuanThread
 * writes a 20-byte packet every 50 ms and SendThread an 8-byte packet every 25 ms. Both read the
 * stick views and flag fields that click handlers set, and timed handler messages clear those
 * flags about one second later. photograph and record pick a resolution per drone and device type
 * before calling FunctionHelper.
 */
package com.valdelix.macrochip.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fh.lib.Define;
import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.bravetra.activity.MediaActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BaseFilterActivity;
import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnSavePicturesListener;
import com.valdelix.baselibrary.listeners.OnSwitchCameraListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.DroneEnum;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.SwitchType;
import com.valdelix.baselibrary.utils.GravityUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.MultiTouchGestureDetector;
import com.valdelix.baselibrary.widgets.RockerView;
import com.valdelix.baselibrary.widgets.TrackView;
import com.valdelix.baselibrary.widgets.TrimView;
import com.valdelix.baselibrary.widgets.VerticalTrimView;
import com.valdelix.macrochip.MyApplication;
import com.valdelix.macrochip.R;
import com.valdelix.macrochip.adapter.FilterAdapter;
import com.valdelix.macrochip.mode.CustomerInfo;
import com.valdelix.macrochip.mode.DataUtils;
import com.valdelix.macrochip.mode.TrackResultBean;
import com.valdelix.macrochip.mode.VoiceEnum;
import com.valdelix.macrochip.rx.RxThread;
import com.valdelix.macrochip.sdk.JNIManage;
import com.valdelix.macrochip.thread.DetectorHandThread;
import com.valdelix.macrochip.thread.TrackCalculationThread;
import com.valdelix.macrochip.thread.TrackThread;
import com.valdelix.macrochip.thread.VisionObstacleSubscribe;
import com.valdelix.macrochip.utils.SharePreferenceHelp;
import com.valdelix.macrochip.utils.SpeechRecognizerUtils;
import com.valdelix.macrochip.widget.EditModeView;
import com.valdelix.macrochip.widget.FollowView;
import com.valdelix.macrochip.widget.PhotoAnimView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ControlActivity extends BaseFilterActivity implements AnalysisListener, SpeechRecognizerUtils.ResultListener {



    /**
     * Posted 3 s after onCreate; the handler then calls setOutputVideo(true), but only if the
     * activity has not been destroyed in the meantime.
     */
    private static final int NOTIFY_OUTPUT_VIDEO = 2014;

    /**
     * Posted 1 s after a voice move command; the handler puts the right stick back to its centre
     * values and clears the hint text.
     */
    private static final int NOTIFY_TO_ROCKERVIEW_Y = 3009;

    /**
     * Posted at the end of the 3-2-1 gesture countdown; the handler clicks the photo button,
     * flashes the white cover and re-arms gesture detection 1.2 s later.
     */
    private static final int NOTIFY_PHOTO = 2012;

    /*快速拍照动画*/
    private static final int NOTIFY_PHOTO_ANIM = 5035;

    /**
     * The handler sets the left stick to Y 0 without centring, except while altitude hold
     * (buttonAtmospheric's tag) is on, when it leaves the stick alone.
     */
    private static final int NOTIFY_TO_ROCKERVIEW = 3007;

    /**
     * Posted by a send loop once the roll flag has gone out in 11 packets; the handler disarms the
     * roll button and clears m360RollValue.
     */
    private static final int NOTIFY_TO_360_ROLL_CLEAN = 5;

    /**
     * Six seconds in milliseconds; the NOTIFY_PHOTO_ANIM ticks span about the same time, 100
     * re-posts of 60 ms each.
     */
    private static final float PHOTO_ANIM_TIME = 6000f;

    /**
     * Posted 1 s after the calibrate button; the handler ends the calibration pulse and re-enables
     * the calibrate and trajectory buttons.
     */
    private static final int NOTIFY_TO_CALIBRATION = 6;

    /**
     * Lets the hand detector act on gestures again; posted 1.2 s after a gesture photo and 3 s
     * after a gesture recording, so one gesture does not fire twice.
     */
    private static final int NOTIFY_CONTINUE_DETECTOR = 2013;

    //取消跟踪
    private static final int NOTIFY_CANCEL_TRACK = 2015;

    // 重置跟踪框
    private static final int NOTIFY_CANCEL_TRACK_RECT = 2016;

    /**
     * Carries a stream info string from onCbData type 2 to streamInfoTv, so the text view is only
     * touched on the main thread.
     */
    public static final int NOTIFY_TYPE_STREAM_INFO = 5018;

    /**
     * Posted from initView and re-posted every second until MyApplication.customerInfo is known;
     * the handler then decides whether the camera switch button shows.
     */
    public static final int NOTIFY_TYPE_DOUBLE_CAMERA = 5019;

    /**
     * Views injected by ButterKnife.bind in onCreate. Several keep a Boolean state in their view
     * tag (buttonReco recording, buttonHide controls shown, buttonAtmospheric altitude hold,
     * rollBtn roll armed, buttonG gravity, audioBtn voice, buttonGuiji trajectory, trackBtn
     * tracking), and initView must seed those tags before any handler casts them.
     */
    @BindView(R.id.button_back) CustomButton buttonBack;
    @BindView(R.id.button_zoom) CustomButton zoomBtn;
    @BindView(R.id.button_filter) CustomButton addFilterBtn;
    @BindView(R.id.button_3d) CustomButton button3d;
    @BindView(R.id.button_album) CustomButton buttonAlbum;
    @BindView(R.id.button_speed) CustomButton buttonSpeed;
    @BindView(R.id.button_toland) CustomButton buttonToland;
    @BindView(R.id.button_tofly) CustomButton buttonTofly;
    @BindView(R.id.button_stop) CustomButton buttonStop;
    @BindView(R.id.button_obstacle) CustomButton obstacleBtn;
    @BindView(R.id.obstacle_tv) TextView obstacleTv;
    @BindView(R.id.button_switch_video) CustomButton rollBtn;
    @BindView(R.id.button_trim) CustomButton trimBtn;
    @BindView(R.id.button_reco) CustomButton buttonReco;
    @BindView(R.id.button_photo) CustomButton buttonPhoto;
    @BindView(R.id.button_audio) CustomButton audioBtn;
    @BindView(R.id.button_guiji) CustomButton buttonGuiji;
    /**
     * Toggles trajectory-flying mode, with buttonGuiji's tag as the state. On entry the right
     * stick is hidden and trackFlyTv takes its place, so the send loops read trackFlyTv instead;
     * speed is fixed at gear 2 and the speed, altitude hold, gravity and hide buttons are locked.
     * On exit the right stick returns and the side and right trim bars come back only if trim is
     * switched on.
     */
    @OnClick(R.id.button_guiji)
    public void onGuijiClicked() {
        // The tag must already hold a Boolean, which initView sets to false, so the first click
        // enters the mode.
        boolean isGuiji = !(Boolean) buttonGuiji.getTag();
        if (isGuiji) {
            isGuijiMode = true;
            buttonSpeed.setBackgroundResource(R.drawable.ic_speed_2);
            // Gear 2 is the top gear in speedLimit, which scales every stick deflection before it
            // is sent.
            mSpeedValue = 2;
            buttonGuiji.setBackgroundResource(R.drawable.ic_guiji_on);
            rockerRight.setVisibility(View.INVISIBLE);
            trackFlyTv.setVisibility(View.VISIBLE);
            trimSide.setVisibility(View.GONE);
            trimRight.setVisibility(View.INVISIBLE);
            ViewUtils.setEnabledByAlpha(buttonSpeed, false);
            ViewUtils.setEnabledByAlpha(buttonAtmospheric, false);
            ViewUtils.setEnabledByAlpha(buttonG, false);
            ViewUtils.setEnabledByAlpha(buttonHide, false);
        } else {
            isGuijiMode = false;
            buttonGuiji.setBackgroundResource(R.drawable.ic_guiji_off);
            rockerRight.setVisibility(View.VISIBLE);
            trackFlyTv.setVisibility(View.INVISIBLE);
            // The trim bars follow isTrim so leaving the mode restores whatever the trim button
            // last chose.
            if (isTrim) {
                trimSide.setVisibility(View.VISIBLE);
                trimRight.setVisibility(View.VISIBLE);
            } else {
                trimSide.setVisibility(View.GONE);
                trimRight.setVisibility(View.GONE);
            }
            ViewUtils.setEnabledByAlpha(buttonSpeed, true);
            ViewUtils.setEnabledByAlpha(buttonAtmospheric, true);
            ViewUtils.setEnabledByAlpha(buttonG, true);
            ViewUtils.setEnabledByAlpha(buttonHide, true);
        }
        // Stored last so the next click reads the new state and goes the other way.
        buttonGuiji.setTag(isGuiji);
    }
    @BindView(R.id.button_atmospheric) CustomButton buttonAtmospheric;
    @BindView(R.id.button_hide) CustomButton buttonHide;
    @BindView(R.id.button_g) CustomButton buttonG;
    @BindView(R.id.button_g_right) CustomButton buttonGRight;
    @BindView(R.id.button_hidemore) CustomButton buttonHidemore;
    @BindView(R.id.button_nohead) CustomButton buttonNohead;
    @BindView(R.id.button_double_camera) CustomButton doubleCamera;
    @BindView(R.id.hint_text) TextView hintText;

    @BindView(R.id.logcat_tv) TextView logcatTv;//日志
    @BindView(R.id.stream_info_tv) TextView streamInfoTv;
    @BindView(R.id.imageBg) ImageView imageBg;
    @BindView(R.id.progressBar1) ProgressBar progressBar1;


    @BindView(R.id.track_btn) CustomButton trackBtn;

    @BindView(R.id.photo_anim_view)
    PhotoAnimView photoAnimView;

    @BindView(R.id.photo_receive_tv)
    TextView photoReceiveTv;

    @BindView(R.id.track_go_btn)
    CustomButton trackGoBtn;

    @BindView(R.id.detector_hand_btn)
    CustomButton detectorHandBtn;

    @BindView(R.id.hand_count_down_tv)
    TextView handCountDownTv;

    @BindView(R.id.camera_switch_btn)
    CustomButton cameraSwitchBtn;

    @BindView(R.id.music_btn)
    CustomButton musicBtn;

    @BindView(R.id.button_zoom_in) CustomButton zoomInBtn;
    @BindView(R.id.button_zoom_out) CustomButton zoomOutBtn;

    /**
     * Shows or hides the secondary buttons (3D, headless, calibrate), using button3d's visibility
     * as the on/off state instead of a field.
     */
    @OnClick(R.id.button_hidemore)
    public void onHideMoreClicked() {
        if (ViewUtils.isVisible(button3d)) {
            button3d.setVisibility(View.GONE);
            buttonNohead.setVisibility(View.GONE);
            buttonGRight.setVisibility(View.GONE);
            buttonHidemore.setBackgroundResource(R.drawable.ic_more);
        } else {
            button3d.setVisibility(View.VISIBLE);
            buttonNohead.setVisibility(View.VISIBLE);
            buttonGRight.setVisibility(View.VISIBLE);
            buttonHidemore.setBackgroundResource(R.drawable.ic_more_press);
        }
    }

    /**
     * Handles the media and view buttons that are not part of the flight click group in onClick.
     */
    @OnClick({R.id.music_btn, R.id.detector_hand_btn, R.id.button_double_camera, R.id.camera_switch_btn, R.id.button_zoom_in, R.id.button_zoom_out})
    void onHandClick(View view) {
        switch (view.getId()) {
            case R.id.music_btn:
                // Swaps the video content for the edit panel; the close listener set in initView
                // swaps them back.
                contentView.setVisibility(View.GONE);
                editModeView.setVisibility(View.VISIBLE);
                break;
            case R.id.detector_hand_btn:
                // A non-null detectorHandThread means gesture control is on. It receives frames
                // from onUpdateFrame and StreamDataCallBack and reports back through myHandler
                // (HAND_PHOTO starts the countdown photo, HAND_RECORD toggles recording). Tracking
                // is locked while it runs, and track_btn locks this button in the same way.
                if (detectorHandThread == null) {
                    ViewUtils.setEnabledByAlpha(trackBtn, false);
                    detectorHandBtn.setBackgroundResource(R.drawable.ic_detector_hand_on);
                    detectorHandThread = new DetectorHandThread(myHandler);
                    detectorHandThread.start();
                } else {
                    ViewUtils.setEnabledByAlpha(trackBtn, true);
                    detectorHandBtn.setBackgroundResource(R.drawable.ic_detector_hand_off);
                    detectorHandThread.cancel();
                    detectorHandThread = null;
                }
                break;
            case R.id.button_double_camera:
                // Only the switch into double mode acts: it stops playback and releases both FHSDK
                // callbacks and the play handle. Switching back makes no FHSDK call here.
                isDouble = !isDouble;
                if (isDouble) {
                    FHSDK.stopPlay(FHSDK.handle);
                    FHSDK.unRegisterUpdateCallBack(FHSDK.handle);
                    FHSDK.unRegisterNotifyCallBack(FHSDK.handle);
                    FHSDK.cleanPlayHandle(FHSDK.handle);
                }
                break;
            case R.id.camera_switch_btn:
                // isSwitchCamera also makes photograph and record use 480 for device ids 55, 2,
                // 50, 53, 19, 51 and 54. The button stays disabled from the listener's onStart
                // until its onEnd.
                isSwitchCamera = !isSwitchCamera;
                switchCamera(new OnSwitchCameraListener() {
                    @Override
                    public void onStart() {
                        cameraSwitchBtn.setEnabled(false);
                        cameraSwitchBtn.setBackgroundResource(R.drawable.ic_camera_switch_on);
                    }

                    @Override
                    public void onEnd() {
                        cameraSwitchBtn.setEnabled(true);
                        cameraSwitchBtn.setBackgroundResource(R.drawable.ic_camera_switch_off);
                    }
                }, 5000);
                break;
            case R.id.button_zoom_in:
                // Steps the scale down by 0.05 and clamps at MIN_SCALE_FACTOR, e.g. 1.10 → 1.05 →
                // 1.00, after which further clicks leave 1.00; the second check catches float
                // drift below the bound.
                if (mScaleFactor > MIN_SCALE_FACTOR) {
                    mScaleFactor -= 0.05f;
                }
                if (mScaleFactor < MIN_SCALE_FACTOR) {
                    mScaleFactor = MIN_SCALE_FACTOR;
                }
                // The pinch listener uses the same call and mode, so buttons and pinch share
                // mScaleFactor and continue from each other's value.
                FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, mScaleFactor);
                break;
            case R.id.button_zoom_out:
                // Steps up by 0.05 and clamps at MAX_SCALE_FACTOR, e.g. 4.98 → 5.03, which the
                // second check turns into 5.00.
                if (mScaleFactor < MAX_SCALE_FACTOR) {
                    mScaleFactor += 0.05f;
                }
                if (mScaleFactor > MAX_SCALE_FACTOR) {
                    mScaleFactor = MAX_SCALE_FACTOR;
                }
                FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, mScaleFactor);
                break;
            default:
                break;
        }
    }

    /**
     * Created on the first permitted voice start and kept; later toggles only call start and
     * suspend on the same instance.
     */
    private SpeechRecognizerUtils speechRecognizerUtils;
    /**
     * Applies the filter picked in the filter strip straight to the render pipeline.
     */
    private FilterAdapter.onFilterChangeListener onFilterChangeListener = new FilterAdapter.onFilterChangeListener() {
        @Override
        public void onFilterChanged(FilterType filterType) {
            FunctionHelper.setFilterType(filterType);
        }
    };
    /**
     * Non-null only while gesture control runs; set back to null on toggle-off and in onDestroy.
     */
    private DetectorHandThread detectorHandThread;
    /**
     * Created and started together with trackThread by track_btn. It receives averaged target boxes
     * from the TRACK_RESULT handler and supplies the distance, vertical and rotate-trim values the
     * send loops read while sendTrackData is true.
     */
    private TrackCalculationThread trackCalculationThread;
    /**
     * While true, SendHuiYuanThread reads trackFlyTv instead of the right stick; SendThread checks
     * trackFlyTv's visibility instead.
     */
    private boolean isGuijiMode = false;       //是否处于轨迹模式
    /**
     * Counts packets that have carried the roll flag since the roll fired; above 10 the roll is
     * ended.
     */
    private int m360RollValueCount = 0;
    private GravityUtils gravityUtils;
    /**
     * Only one of the two send loops is started by openSendThread, chosen by model;
     * closeSendThread and onDestroy cancel whichever exists.
     */
    private SendThread mSendThread;
    private SendHuiYuanThread mSendHuiYuanThread;
    /**
     * Speed gear 0, 1 or 2, cycled by button_speed and read by speedLimit for every stick value
     * sent.
     */
    private int mSpeedValue;            //速度
    /**
     * mToFlyValue, mToLandValue, mStopValue and mCalibrationValue are 0/1 pulses: a click sets
     * one, the send loop copies it into the flag byte on every pass, and a handler message about 1
     * s later clears it, so the aircraft sees the flag for roughly 20 or 40 packets.
     */
    private int mToFlyValue;            //起飞
    private int mToLandValue;           //降落
    /**
     * Set by a send loop when an armed roll fires because a right stick axis left 64..192; cleared
     * after 11 packets.
     */
    private boolean sendRoll = false;   //360翻滚
    private int m360RollValue;      //360 旋转
    private int mStopValue;             //急停
    private int mCalibrationValue;      //校准
    /**
     * Headless flag, toggled 0/1 by button_nohead and sent as a flag bit by both loops.
     */
    private int mNoHeadValue;           //无头
    private SharePreferenceHelp sharePreferenceHelp;

    //追踪
    private TrackThread trackThread;
    /**
     * Ratio from view pixels to tracker frame pixels, set once by track_btn or the first follow()
     * call; zero means not yet computed. A 1280-wide frame shown in a 1920-wide view gives about
     * 0.667.
     */
    private double coefficientX = 0;//x系数
    private double coefficientY = 0;//y系数
    /**
     * Sliding window of recent tracker results; once it holds three, their average goes to
     * trackCalculationThread and the oldest is dropped.
     */
    private List<TrackResultBean> resultRectList = new ArrayList<>();
    /**
     * True while tracking corrections are being flown; the send loops then take forward, vertical
     * and yaw values from trackCalculationThread when the matching stick is at 127.
     */
    private boolean sendTrackData = false;//是否在追踪
    private FollowView followView;
    /**
     * When true, recordings include audio; passed to every recordByGL call.
     */
    private boolean isAudio = false;
    /**
     * Read once from preferences; picks the mirrored stick backgrounds during the first layout
     * pass.
     */
    private boolean rightHand = false;
    /**
     * Whether trim bars are wanted; they are shown only while the controls are shown.
     */
    private boolean isTrim = false;
    /**
     * Set when a device report shows the record key bit, and consumed when the bit returns to 0.
     */
    private boolean recordKeyPressed = false;
    /**
     * Re-armed by a device report with the photo bit at 0, so a held key takes one photo.
     */
    private boolean photoKeyReleased = false;
    private boolean isFilter = false;
    private boolean isZoom = false;
    private boolean isDouble = false;
    private boolean isSwitchCamera = false;
    /**
     * Time of the last accepted photo; photograph ignores calls within 1000 ms of it.
     */
    private long mPhotographLastTime; // 响应拍照间隔时间
    /**
     * Non-null only while vision obstacle avoidance runs; it receives frames from both frame
     * callbacks.
     */
    private VisionObstacleSubscribe mVisionObstacleSubscribe;
    private Disposable mVisionObstacleDisposable;
    private boolean isObstacleStart = false;
    /**
     * 1 while the obstacle worker reports an obstacle; SendHuiYuanThread sends it as bit 6 of the
     * mode byte.
     */
    private int obstacleValue = 0; //避障标志位
    //缩放
    private float mScaleFactor = 1.0f;
    // 缩放倍数范围
    public float MAX_SCALE_FACTOR = 5.0f;
    /**
     * Bounds shared by the zoom buttons and the pinch gesture; button_zoom resets mScaleFactor to
     * 1.0 on every toggle.
     */
    public float MIN_SCALE_FACTOR = 1.0f;

    //回调数据
    @Override
    public void onUpdateFrame(byte[] data, int width, int height) {
        // The base class handles the frame first; then each decoded frame is handed to whichever
        // analysis workers exist, and a null worker simply gets nothing. The hand thread also gets
        // the current recording state from buttonReco's tag.
        super.onUpdateFrame(data, width, height);
        if (detectorHandThread != null) {
            detectorHandThread.setYuvInfo(data, width, height);
            detectorHandThread.setRecording((boolean) buttonReco.getTag());
        }
        if (mVisionObstacleSubscribe != null) {
            mVisionObstacleSubscribe.setYuvData(data, width, height);
        }
        if (trackThread != null) {
            trackThread.setYuvInfo(data, width, height);
        }
    }

    @Override
    public void StreamDataCallBack(int streamType, int channel, Define.FrameHead frame, byte[] data, int length) {
        // Same fan-out as onUpdateFrame but for the encoded stream, which the workers receive
        // through their JPEG setters.
        super.StreamDataCallBack(streamType, channel, frame, data, length);
        if (detectorHandThread != null) {
            detectorHandThread.setJpgData(data);
            detectorHandThread.setRecording((boolean) buttonReco.getTag());
        }
        if (mVisionObstacleSubscribe != null) {
            mVisionObstacleSubscribe.setJpgData(data);
        }
        if (trackThread != null) {
            trackThread.setJpgData(data);
        }

    }

    /**
     * Receives each obstacle-detection result from the RxThread subscription. obstacleResultCount
     * numbers the results since the last negative one, so the warning sound plays once at the start
     * of each run of positive results; obstacleValue mirrors the latest result for the send loop.
     */
    private Consumer<Boolean> onVisionObstacleConsumer = new Consumer<Boolean>() {
        @Override
        public void accept(Boolean aBoolean) throws Exception {
            LogUtils.i("视觉避障结果", aBoolean);
            obstacleResultCount++;
            if (aBoolean) {
                obstacleTv.setVisibility(View.VISIBLE);
                if (obstacleResultCount == 1) {
                    SoundPoolUtil.play(getContext(), R.raw.oa_warning2);
                }
                obstacleValue = 1;
            } else if (!aBoolean) {
                obstacleValue = 0;
                obstacleResultCount = 0;
                obstacleTv.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Results seen since the last negative one; 1 means an obstacle has just appeared.
     */
    private int obstacleResultCount = 0;
    private FilterAdapter filterAdapter;
    /**
     * Filters offered by the filter strip, in display order; SOURCE is the plain image and is what
     * switching filters off restores.
     */
    private final FilterType[] types = {FilterType.SOURCE, FilterType.FAIRYTALE, FilterType.SUNSET, FilterType.ROMANCE,
            FilterType.ANTIQUE, FilterType.NOSTALGIA, FilterType.CALM, FilterType.LATTE, FilterType.HEALTHY,
            FilterType.COOL, FilterType.EVERGREEN
    };
    @BindView(R.id.filter_listView)
    RecyclerView filterListView;
    @BindView(R.id.layout_filter)
    ViewGroup mFilterLayout;
    @BindView(R.id.btn_camera_closefilter)
    ImageView btnCameraClosefilter;
    @BindView(R.id.trim_left)
    TrimView trimLeft;
    @BindView(R.id.rocker_left)
    RockerView rockerLeft;
    @BindView(R.id.trim_side)
    VerticalTrimView trimSide;
    @BindView(R.id.rocker_right)
    RockerView rockerRight;
    @BindView(R.id.track_fly_tv)
    TrackView trackFlyTv;
    @BindView(R.id.trim_right)
    TrimView trimRight;
    @BindView(R.id.video_time_chronometer)
    Chronometer videoTimeChronometer;
    /**
     * Created in onCreate and added to mLayout hidden; music_btn shows it in place of contentView.
     */
    private EditModeView editModeView;
    /**
     * Main-thread handler that worker threads, player callbacks and timed resets all post to; it
     * is created with the activity, so its messages run on the activity's looper. Each case below
     * owns one message code, and several re-post themselves as timers.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOTIFY_PHOTO_ANIM:
                    // Progress rises by 1 every 60 ms from the 0 set in onStartAnim; when it
                    // passes 100, after about 6 s, the photo button is unlocked and the overlay
                    // hidden.
                    photoAnimProgress++;
                    if (photoAnimProgress > 100) {
                        ViewUtils.setEnabledByAlpha(buttonPhoto, true);
                        photoAnimView.setVisibility(View.GONE);
                        photoReceiveTv.setVisibility(View.GONE);
                        buttonPhoto.setClickable(true);
                    } else {
                        photoAnimView.setProgress(photoAnimProgress);
                        // The string takes the number and a literal percent sign as format
                        // arguments.
                        photoReceiveTv.setText(getString(R.string.picture_receiving_progress, photoAnimProgress, "%"));
                        myHandler.sendEmptyMessageDelayed(NOTIFY_PHOTO_ANIM, 60L);
                    }
                    break;
                case NOTIFY_TO_360_ROLL_CLEAN:
                    // Ends a roll: disarming rollBtn stops the send loop from firing it again, and
                    // the flag is cleared.
                    rollBtn.setBackgroundResource(R.drawable.ic_reload_1);
                    rollBtn.setTag(false);
                    m360RollValue = 0;
                    break;
                case NOTIFY_TO_CALIBRATION:
                    // Clears the calibration pulse set by button_g_right one second earlier.
                    mCalibrationValue = 0;
                    buttonGRight.setEnabled(true);
                    ViewUtils.setEnabledByAlpha(buttonGuiji, true);
                    break;
                case NOTIFY_CANCEL_TRACK://取消跟踪
                    // Acts only while tracking is being flown. It is re-posted 1 s after each
                    // tracker result, so it fires only when results stop arriving for a full
                    // second.
                    if (!sendTrackData) {
                        return;
                    }
                    showToast(getString(R.string.stop_follow));
                    if (trackCalculationThread != null) {
                        trackCalculationThread.cancelCalculation();
                    }
                    sendTrackData = false;
                    trackGoBtn.setBackgroundResource(R.drawable.ic_track_go_off);
                    if (trackThread != null) {
                        trackThread.setFollow(false);
                        // The box and send loop are reset 100 ms later through
                        // NOTIFY_CANCEL_TRACK_RECT.
                        myHandler.sendEmptyMessageDelayed(NOTIFY_CANCEL_TRACK_RECT, 100L);
                    }
                    break;

                case NOTIFY_CANCEL_TRACK_RECT:
                    // Clears the averaging window and the drawn box and hides the go button;
                    // closeSendThread then stops the send loop only if tracking is off and the
                    // controls are hidden.
                    resultRectList.clear();
                    followView.cleanView();
                    sendTrackData = false;
                    trackGoBtn.setBackgroundResource(R.drawable.ic_track_go_off);
                    trackGoBtn.setVisibility(View.GONE);
                    closeSendThread();
                    break;
                case NOTIFY_CONTINUE_DETECTOR:
                    LogUtils.i("---clean---");
                    // Lets the hand thread act on gestures again after a gesture photo or
                    // recording.
                    if (detectorHandThread != null) {
                        detectorHandThread.setAction(true);
                    }
                    break;
                case NOTIFY_TYPE_STREAM_INFO:
                    streamInfoTv.setText((String) msg.obj);
                    break;
                case SwitchType.NOTIFY_HIDE_BG:
                    // imageBg's tag, set true in initView, makes this run once: the first
                    // stream-start message hides the spinner and fades the cover out over 1 s.
                    if ((boolean) imageBg.getTag()) {
                        imageBg.setTag(false);
                        progressBar1.setVisibility(View.GONE);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(imageBg, "alpha", 1f, 0f);
                        animator.setDuration(1000);
                        animator.start();
                    }
                    break;
                case NOTIFY_PHOTO://拍快照
                    // callOnClick runs onPhotographClick, so the usual 1 s photo throttle applies.
                    buttonPhoto.callOnClick();
                    // The cover view doubles as a white flash: shown at 0.9 alpha, faded to 0 over
                    // 800 ms, then hidden.
                    imageBg.setBackgroundColor(0xffffffff);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(imageBg, "alpha", 0.9f, 0f);
                    animator.setDuration(800);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            imageBg.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            imageBg.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animator.start();
                    //手势再次检测
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 1200);
                    break;
                case NOTIFY_TYPE_DOUBLE_CAMERA:
                    // Polls every second until customerInfo is loaded. Only HAN_NUO_WEI customers
                    // set the camera switch visibility here; other customers end the poll without
                    // a change because nothing re-posts.
                    if (MyApplication.customerInfo == null) {
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_DOUBLE_CAMERA, 1000L);
                        return;
                    }
                    switch (MyApplication.customerInfo.getCustomerEnum()) {
                        case HAN_NUO_WEI:
                            if (MyApplication.customerInfo.isDoubleCamera()) {
                                cameraSwitchBtn.setVisibility(View.VISIBLE);
                            } else {
                                cameraSwitchBtn.setVisibility(View.GONE);
                            }
                            myHandler.removeMessages(NOTIFY_TYPE_DOUBLE_CAMERA);
                            break;
                        default:
                            break;
                    }
                    break;
                case SwitchType.NOTIFY_TO_FLY://起飞
                    mToFlyValue = 0;
                    hintText.setText("");
                    buttonTofly.setEnabled(true);
                    ViewUtils.setEnabledByAlpha(buttonTofly, true);
                // Case NOTIFY_TO_FLY has no break, so after clearing the take-off pulse execution
                // continues here and also clears the landing pulse and re-enables the land button.
                case SwitchType.NOTIFY_TO_LAND://降落
                    mToLandValue = 0;
                    mToFlyValue = 0;
                    hintText.setText("");
                    buttonToland.setEnabled(true);
                    ViewUtils.setEnabledByAlpha(buttonToland, true);
                    break;
                case SwitchType.NOTIFY_TO_STOP://急停
                    // Ends the emergency-stop pulse set 1 s earlier and restores the stop button
                    // and icon.
                    mStopValue = 0;
                    hintText.setText("");
                    buttonStop.setEnabled(true);
                    ViewUtils.setEnabledByAlpha(buttonStop, true);
                    buttonStop.setBackgroundResource(R.drawable.ic_stop_off);
                    break;
                case NOTIFY_TO_ROCKERVIEW:
                    // With altitude hold on, the left stick stays centred, so it is not moved to Y
                    // 0.
                    if ((boolean) buttonAtmospheric.getTag() == true) {
                        break;
                    }
                    rockerLeft.setCentre(false);
                    rockerLeft.setYV(0);
                    rockerLeft.Refresh();
                    break;
                case NOTIFY_TO_ROCKERVIEW_Y:
                    // The centre values depend on the model: 127 for model 16 or 17, drone20,
                    // drone18, drone5 and HuiYuan, 63 otherwise; the voice commands use the same
                    // split.
                    if ((MyApplication.customerInfo != null
                            && MyApplication.customerInfo.getModel() == 16)
                            || (MyApplication.customerInfo != null
                            && MyApplication.customerInfo.getModel() == 17)
                            || MyApplication.droneEnum == DroneEnum.drone20
                            || MyApplication.droneEnum == DroneEnum.drone18
                            || MyApplication.droneEnum == DroneEnum.drone5
                            || MyApplication.isHuiYuan) {
                        rockerRight.setYV(127);
                        rockerRight.setXV(127);
                    } else {
                        rockerRight.setYV(63);
                        rockerRight.setXV(63);
                    }
                    rockerRight.Refresh();
                    hintText.setText("");
                    break;
                case NOTIFY_OUTPUT_VIDEO://输出视频
                    // Guards against the delayed message arriving after the activity has been
                    // destroyed.
                    if (!isDestroyed()) {
                        setOutputVideo(true);
                    }
                    break;
                case DetectorHandThread.HAND_PHOTO:    //动画开始
                    SoundPoolUtil.play(getContext(), R.raw.countdown);
                    // One countdown step: the digit shrinks from 18x to 1x around its centre and
                    // fades out over 900 ms, and fillAfter keeps it invisible until the next digit
                    // starts.
                    AnimationSet set = new AnimationSet(true);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(18f, 1f, 18f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(900);
                    set.addAnimation(scaleAnimation);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
                    alphaAnimation.setDuration(900);
                    set.addAnimation(alphaAnimation);
                    set.setFillAfter(true);
                    // A message without obj starts at 3. Each step posts the next digit 1 s later,
                    // so 3, 2, 1 are shown and NOTIFY_PHOTO follows 1 s after "1", about 3 s in
                    // total.
                    String countNumber = msg.obj == null ? "3" : (String) msg.obj;
                    handCountDownTv.setText(countNumber);
                    handCountDownTv.startAnimation(set);
                    //倒计时 3 2 1
                    Message message = new Message();
                    // A new Message is built for each step and carries the next digit as obj.
                    message.what = DetectorHandThread.HAND_PHOTO;
                    switch (countNumber) {
                        case "3":
                            message.obj = "2";
                            myHandler.sendMessageDelayed(message, 1000);
                            break;
                        case "2":
                            message.obj = "1";
                            myHandler.sendMessageDelayed(message, 1000);
                            break;
                        default:
                            //拍照
                            myHandler.sendEmptyMessageDelayed(NOTIFY_PHOTO, 1000);
                            break;
                    }
                    break;
                case DetectorHandThread.HAND_RECORD:    //录像
                    // callOnClick toggles recording through onRecordClick; gesture detection
                    // resumes 3 s later.
                    buttonReco.callOnClick();
                    SoundPoolUtil.play(getContext(), R.raw.video_rec);
                    //交给下一次检测
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 3000);
                    break;
                case TrackThread.TRACK_LOSE:
                    // The tracker lost the target: the window is cleared, the calculation stopped,
                    // the user may draw a new box if tracking is still on, and the rest is reset
                    // 100 ms later.
                    showToast(getString(R.string.target_missing));
                    resultRectList.clear();
                    if (trackCalculationThread != null) {
                        trackCalculationThread.cancelCalculation();
                    }
                    if ((boolean) trackBtn.getTag()) {
                        followView.setShowDrawRect(true);
                        followView.setTouch(true);
                    }
                    sendEmptyMessageDelayed(NOTIFY_CANCEL_TRACK_RECT, 100L);
                    break;
                case TrackThread.TRACK_RESULT:
                    // A result that arrives after tracking was switched off is dropped.
                    if (trackThread == null) {
                        return;
                    }
                    // Results are {x, y, width, height} in tracker frame pixels. Any zero field
                    // skips the box, but the timeout below is still refreshed.
                    int[] resultRect = (int[]) msg.obj;
                    if (resultRect[0] != 0 && resultRect[1] != 0 && resultRect[2] != 0 && resultRect[3] != 0) {
                        Rect rect = new Rect();
                        // Dividing by the view-to-frame ratio gives view pixels, e.g. x 640 with
                        // coefficientX 0.667 gives left 960.
                        rect.left = (int) (resultRect[0] / coefficientX);
                        rect.top = (int) (resultRect[1] / coefficientY);
                        rect.right = rect.left + (int) (resultRect[2] / coefficientX);
                        rect.bottom = rect.top + (int) (resultRect[3] / coefficientY);
                        followView.setFollowRect(rect);
                        // Each result is stored with the current scale factor from JNIManage,
                        // which is averaged along with the box.
                        resultRectList.add(new TrackResultBean(JNIManage.getCurrentScaleFactor(), resultRect));
                        // Averages the three entries: e.g. x 100, 110, 120 with width 40 give
                        // centres 120, 130, 140 and an average of 130. Integer division truncates.
                        if (resultRectList.size() >= 3) {
                            int rectSumHeight = 0;
                            int rectSumWidthCenter = 0;
                            int rectSumHeightCenter = 0;
                            float rectSumScaleFactor = 0;
                            for (TrackResultBean trackResultBean : resultRectList) {
                                rectSumHeight += trackResultBean.getRect()[3];
                                rectSumWidthCenter += trackResultBean.getRect()[0] + trackResultBean.getRect()[2] / 2;
                                rectSumHeightCenter += trackResultBean.getRect()[1] + trackResultBean.getRect()[3] / 2;
                                rectSumScaleFactor += trackResultBean.getScaleFactor();
                            }
                            int rectHeight = rectSumHeight / resultRectList.size();
                            int rectHeightCenter = rectSumHeightCenter / resultRectList.size();
                            int rectWidthCenter = rectSumWidthCenter / resultRectList.size();
                            float scaleFactor = rectSumScaleFactor / resultRectList.size();
                            // Dropping the oldest leaves two entries, so the next result again
                            // averages the three newest.
                            resultRectList.remove(0);
                            trackGoBtn.setVisibility(View.VISIBLE);
                            if (trackCalculationThread != null) {
                                // Before flying, the averages become the target height and scale;
                                // while flying they are the current position that the calculation
                                // compares with that target.
                                if (sendTrackData) {
                                    trackCalculationThread.setNowRectWidthCenter(rectWidthCenter);
                                    trackCalculationThread.setNowRectHeight(rectHeight);
                                    trackCalculationThread.setNowRectHeightCenter(rectHeightCenter);
                                    trackCalculationThread.setNowScaleFactor(scaleFactor);
                                } else {
                                    trackCalculationThread.setTargetRectHeight(rectHeight);
                                    trackCalculationThread.setTargetScaleFactor(scaleFactor);
                                }
                            }

                        } else {
                            trackGoBtn.setVisibility(View.GONE);
                        }
                    }
                    //重新开启定时器
                    if (sendTrackData) {
                        // Each result while flying pushes the NOTIFY_CANCEL_TRACK timeout back to
                        // 1 s from now.
                        removeMessages(NOTIFY_CANCEL_TRACK);
                        sendEmptyMessageDelayed(NOTIFY_CANCEL_TRACK, 1000L);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Device reports delivered through the AnalysisListener registered in onCreate. Type 215
     * carries key and flight-state bits in data[1]; 2008 to 2011 are direct photo and record
     * requests.
     */
    @Override
    public void data(int type, byte[] data) {
        switch (type) {
            case 215:
                // photoKey is bit 0 and recordKey bit 1 of data[1]; tofly is bit 3; toland and
                // tofly2 are bits 5 and 6, and both must be 1 before bit 3 is applied to the
                // take-off and land buttons.
                byte photoKey = (byte) ((data[1] >> 0) & 0x01);//拍照
                byte recordKey = (byte) ((data[1] >> 1) & 0x01);//录像
                byte tofly = (byte) ((data[1] >> 3) & 0x01);
                byte toland = (byte) ((data[1] >> 5) & 0x01);
                byte tofly2 = (byte) ((data[1] >> 6) & 0x01);
                // When bit 3 is 1, take-off is locked and landing enabled; when it is 0 the
                // reverse.
                if (toland == 1 && tofly2 == 1) {
                    if (tofly == 1) {
                        ViewUtils.setEnabledByAlpha(buttonTofly, false);
                        buttonTofly.setEnabled(false);
                        ViewUtils.setEnabledByAlpha(buttonToland, true);
                        buttonToland.setEnabled(true);
                    } else {
                        ViewUtils.setEnabledByAlpha(buttonTofly, true);
                        buttonTofly.setEnabled(true);
                        ViewUtils.setEnabledByAlpha(buttonToland, false);
                        buttonToland.setEnabled(false);
                    }
                }
                // Edge trigger: photoKeyReleased is re-armed only by a report with the bit at 0, so
                // a key held across many reports takes one photo.
                if (photoKey == 1 && photoKeyReleased) {
                    photograph();
                    photoKeyReleased = false;
                }
                if (photoKey == 0) {
                    photoKeyReleased = true;
                }
                // The record key acts on release: recordKeyPressed remembers the press, and when
                // the bit returns to 0 recording starts if the timer is hidden or stops if it is
                // shown. Clearing recordKeyPressed in the first branch keeps the second from
                // undoing it.
                if (recordKey == 1) {
                    recordKeyPressed = true;
                }
                if (recordKey == 0) {
                    if (recordKeyPressed && videoTimeChronometer.getVisibility() == View.GONE) {
                        record(true);
                        recordKeyPressed = false;
                    }
                    if (recordKeyPressed && videoTimeChronometer.getVisibility() == View.VISIBLE) {
                        record(false);
                        recordKeyPressed = false;
                    }
                }
                break;
            case SwitchType.NOTIFY_REMOTE_RECORD_START:
                record(true);
                break;
            case SwitchType.NOTIFY_REMOTE_RECORD_STOP:
                record(false);
                break;
            case SwitchType.NOTIFY_REMOTE_PHOTO:
                if (MyApplication.droneEnum == DroneEnum.drone33 || MyApplication.droneEnum == DroneEnum.drone64) {
                    break;
                }
                photograph();
                break;
            case SwitchType.NOTIFY_REMOTE_RECORD:
                // Toggles recording from the current buttonReco tag.
                record(!(boolean) buttonReco.getTag());
                break;
            default:
                break;
        }
    }

    /**
     * Voice commands from SpeechRecognizerUtils. Moves push the right stick to one end for 1 s
     * before NOTIFY_TO_ROCKERVIEW_Y centres it again; FLY, DOWN and STOP set the same 1 s pulses
     * as their buttons.
     */
    @Override
    public void onResult(VoiceEnum voiceEnum) {
        switch (voiceEnum) {
            case FOR_WARD:
                //前
                if ((MyApplication.customerInfo != null
                        && MyApplication.customerInfo.getModel() == 16)
                        || (MyApplication.customerInfo != null
                        && MyApplication.customerInfo.getModel() == 17)
                        || MyApplication.droneEnum == DroneEnum.drone20
                        || MyApplication.droneEnum == DroneEnum.drone18
                        || MyApplication.droneEnum == DroneEnum.drone5
                        || MyApplication.isHuiYuan) {
                    // The listed models use 255 as full forward and 127 as centre; the others use
                    // 127 and 63.
                    rockerRight.setYV(255);
                    rockerRight.setXV(127);
                } else {
                    rockerRight.setYV(127);
                    rockerRight.setXV(63);
                }
                rockerRight.Refresh();
                myHandler.sendEmptyMessageDelayed(NOTIFY_TO_ROCKERVIEW_Y, 1000);
                hintText.setText(R.string.text_foeward);
                break;
            case BACK_WARD:
                //后
                if ((MyApplication.customerInfo != null
                        && MyApplication.customerInfo.getModel() == 16)
                        || (MyApplication.customerInfo != null
                        && MyApplication.customerInfo.getModel() == 17)
                        || MyApplication.droneEnum == DroneEnum.drone20
                        || MyApplication.droneEnum == DroneEnum.drone18
                        || MyApplication.droneEnum == DroneEnum.drone5
                        || MyApplication.isHuiYuan) {
                    rockerRight.setYV(0);
                    rockerRight.setXV(127);
                } else {
                    rockerRight.setYV(0);
                    rockerRight.setXV(63);
                }
                rockerRight.Refresh();
                myHandler.sendEmptyMessageDelayed(NOTIFY_TO_ROCKERVIEW_Y, 1000);
                hintText.setText(R.string.text_backwall);
                break;
            case LEFT:
                //左
                if ((MyApplication.customerInfo != null
                        && MyApplication.customerInfo.getModel() == 16)
                        || (MyApplication.customerInfo != null
                        && MyApplication.customerInfo.getModel() == 17)
                        || MyApplication.droneEnum == DroneEnum.drone20
                        || MyApplication.droneEnum == DroneEnum.drone18
                        || MyApplication.droneEnum == DroneEnum.drone5
                        || MyApplication.isHuiYuan) {
                    rockerRight.setXV(0);
                    rockerRight.setYV(127);
                } else {
                    rockerRight.setXV(0);
                    rockerRight.setYV(63);
                }
                rockerRight.Refresh();
                myHandler.sendEmptyMessageDelayed(NOTIFY_TO_ROCKERVIEW_Y, 1000);
                hintText.setText(R.string.text_left);
                break;
            case RIGHT:
                //右
                if ((MyApplication.customerInfo != null
                        && MyApplication.customerInfo.getModel() == 16)
                        || (MyApplication.customerInfo != null
                        && MyApplication.customerInfo.getModel() == 17)
                        || MyApplication.droneEnum == DroneEnum.drone20
                        || MyApplication.droneEnum == DroneEnum.drone18
                        || MyApplication.droneEnum == DroneEnum.drone5
                        || MyApplication.isHuiYuan) {
                    rockerRight.setXV(255);
                    rockerRight.setYV(127);
                } else {
                    rockerRight.setXV(127);
                    rockerRight.setYV(63);
                }
                rockerRight.Refresh();
                myHandler.sendEmptyMessageDelayed(NOTIFY_TO_ROCKERVIEW_Y, 1000);
                hintText.setText(R.string.text_right);
                break;
            case FLY:
                //起飞
                mToFlyValue = 1;
                ViewUtils.setEnabledByAlpha(buttonTofly, false);
                myHandler.sendEmptyMessageDelayed(SwitchType.NOTIFY_TO_FLY, 1000);
                hintText.setText(R.string.text_fly);
                break;
            case DOWN:
                //降落
                if ((MyApplication.customerInfo != null
                        && MyApplication.customerInfo.getModel() == 16)
                        || (MyApplication.customerInfo != null
                        && MyApplication.customerInfo.getModel() == 17)
                        || MyApplication.droneEnum == DroneEnum.drone20
                        || MyApplication.droneEnum == DroneEnum.drone18
                        || MyApplication.droneEnum == DroneEnum.drone5
                        || MyApplication.isHuiYuan) {
                    // On the listed models landing goes out through the take-off flag, the same bit
                    // as take-off; the others use the landing flag. Message NOTIFY_TO_LAND clears
                    // both after 1 s.
                    mToFlyValue = 1;
                    ViewUtils.setEnabledByAlpha(buttonToland, false);
                    myHandler.sendEmptyMessageDelayed(SwitchType.NOTIFY_TO_LAND, 1000);
                } else {
                    mToLandValue = 1;
                    ViewUtils.setEnabledByAlpha(buttonToland, false);
                    myHandler.sendEmptyMessageDelayed(SwitchType.NOTIFY_TO_LAND, 1000);
                }
                hintText.setText(R.string.text_down);
                break;
            case STOP:
                //急停
                mStopValue = 1;
                ViewUtils.setEnabledByAlpha(buttonStop, false);
                myHandler.sendEmptyMessageDelayed(SwitchType.NOTIFY_TO_STOP, 1000);
                hintText.setText(R.string.text_stop);
                break;
            default:
                break;
        }
    }

    /**
     * Views are bound before initView uses them. The hidden edit panel is added, tracking UI is
     * created only when the application allows it (followView stays null otherwise), the activity
     * registers for device reports, and video output is scheduled 3 s later.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_main);
        ButterKnife.bind(this);
        editModeView = new EditModeView(this);
        mLayout.addView(editModeView);
        editModeView.setVisibility(View.GONE);
        initView();
        if (MyApplication.getInstance().showTrack()) {
            initTrack();
        }
        MyApplication.getInstance().setAnalysisListener(this);
        myHandler.sendEmptyMessageDelayed(NOTIFY_OUTPUT_VIDEO, 3000);
        // For one double-camera UDP device type in stream mode 1, the camera is switched once at
        // start with no listener.
        if (PlayInfo.doubleCameraType == 1 && PlayInfo.udpDevType == 11 && PlayInfo.streamMode == 1) {
            switchCamera(null, 1000);
        }
    }

    /**
     * Current tick of the photo-receiving overlay, reset to 0 by onStartAnim and advanced by
     * NOTIFY_PHOTO_ANIM up to 101.
     */
    private int photoAnimProgress;

    /**
     * One-time setup after binding. It seeds every Boolean view tag the handlers cast, so it must
     * run before any click or callback reads them.
     */
    private void initView() {
        gravityUtils = new GravityUtils(getContext());
        sharePreferenceHelp = SharePreferenceHelp.getInstance(this);
        rightHand = sharePreferenceHelp.getBooleanValue("hand", false);
        setMJHideView(imageBg, progressBar1);
        // True lets the first stream-start message fade this cover once.
        imageBg.setTag(true);
        buttonReco.setTag(false);
        buttonHide.setTag(false);
        buttonAtmospheric.setTag(false);
        rollBtn.setTag(false);
        buttonG.setTag(false);
        audioBtn.setTag(false);
        // Trim stays locked until hideClick(true) shows the controls.
        ViewUtils.setEnabledByAlpha(trimBtn, false);
        // The listed models get a 0..255 range on the sticks and the trajectory view; the others
        // keep 255 on the sticks but 127 on the trajectory view, whose values SendThread doubles.
        if ((MyApplication.customerInfo != null
                && MyApplication.customerInfo.getModel() == 16)
                || (MyApplication.customerInfo != null
                && MyApplication.customerInfo.getModel() == 17)
                || MyApplication.droneEnum == DroneEnum.drone20
                || MyApplication.droneEnum == DroneEnum.drone18
                || MyApplication.droneEnum == DroneEnum.drone5
                || MyApplication.isHuiYuan) {
            rockerLeft.setMaxX(255);
            rockerLeft.setMaxY(255);
            rockerRight.setMaxX(255);
            rockerRight.setMaxY(255);
            trackFlyTv.setMaxX(255);
            trackFlyTv.setMaxY(255);
        } else {
            rockerLeft.setMaxY(255);
            rockerLeft.setMaxX(255);
            rockerRight.setMaxY(255);
            rockerRight.setMaxX(255);
            trackFlyTv.setMaxX(127);
            trackFlyTv.setMaxY(127);
        }
        if (MyApplication.droneEnum == DroneEnum.drone18 || MyApplication.droneEnum == DroneEnum.drone14) {
            trackFlyTv.setLevel(3);
        }

        if (MyApplication.droneEnum == DroneEnum.drone14) {
            rollBtn.setVisibility(View.GONE);
            audioBtn.setVisibility(View.GONE);
        } else {
            audioBtn.setVisibility(View.VISIBLE);
        }
        buttonGuiji.setTag(false);
        trackBtn.setTag(false);
        audioBtn.setTag(false);
        // The first poll runs after 100 ms.
        myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_DOUBLE_CAMERA, 100);
        // Altitude hold is locked until the controls are shown.
        ViewUtils.setEnabledByAlpha(buttonAtmospheric, false);
        // Waits for the first layout so the stick views have their sizes before setting
        // backgrounds and putting the left stick at Y 0, then removes itself so it runs once.
        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rightHand) {
                    rockerRight.setBackgroundId(R.drawable.rocker_bk_right_x);
                    rockerLeft.setBackgroundId(R.drawable.rocker_bk_left_x);
                } else {
                    rockerRight.setBackgroundId(R.drawable.rocker_bk_right);
                    rockerLeft.setBackgroundId(R.drawable.rocker_bk_left);
                }
                rockerLeft.setCentre(false);
                rockerLeft.setYV(0);
                rockerLeft.Refresh();
                mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        //初始化参数
        if (sharePreferenceHelp.getBooleanValue("reverse", false)) {
            // On the first entry after the reverse box changes, one byte chosen by PlayInfo.mirror
            // is sent over UDP and reverseChanged is cleared, so later entries send nothing; the
            // else branch below does the same.
            if (MyApplication.getInstance().reverseChanged) {
                if (!PlayInfo.mirror) {
                    BaseApplication.getInstance().writeUDPCmd(new byte[]{2});
                } else {
                    BaseApplication.getInstance().writeUDPCmd(new byte[]{1});
                }
                MyApplication.getInstance().reverseChanged = false;
            }
        } else {
            if (MyApplication.getInstance().reverseChanged) {
                if (!PlayInfo.mirror) {
                    BaseApplication.getInstance().writeUDPCmd(new byte[]{2});
                } else {
                    BaseApplication.getInstance().writeUDPCmd(new byte[]{1});
                }
                MyApplication.getInstance().reverseChanged = false;
            }
        }
        if (MyApplication.isSupportHand()) {
            detectorHandBtn.setVisibility(View.VISIBLE);
        } else {
            detectorHandBtn.setVisibility(View.GONE);
        }
        if (MyApplication.droneEnum == DroneEnum.drone18 || PlayInfo.doubleCameraType == 1) {   //切换双路视频
            cameraSwitchBtn.setVisibility(View.VISIBLE);
        }
        editModeView.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editModeView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }
        });


        buttonG.setVisibility(View.VISIBLE);
        detectorHandBtn.setVisibility(View.VISIBLE);
        musicBtn.setVisibility(View.VISIBLE);
        // Horizontal strip of filters; a pick goes straight to FunctionHelper through
        // onFilterChangeListener.
        filterListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new FilterAdapter(this, types);
        filterListView.setAdapter(filterAdapter);
        filterAdapter.setOnFilterChangeListener(onFilterChangeListener);
        // Pinch zoom goes through GestureDetectorListener and shares mScaleFactor with the zoom
        // buttons.
        initTouchZoom(new GestureDetectorListener());

        // When a saved picture starts arriving, the photo button is locked and the overlay starts
        // its 60 ms ticks from 0; NOTIFY_PHOTO_ANIM unlocks the button at the end.
        TakePictureManager.getInstance().setOnSavePicturesListener(new OnSavePicturesListener() {
            @Override
            public void onStartAnim(Bitmap bitmap) {
                LogUtils.i("---onStartAnim--");
                photoAnimProgress = 0;
                ViewUtils.setEnabledByAlpha(buttonPhoto, false);
                buttonPhoto.setClickable(false);
                photoAnimView.setVisibility(View.VISIBLE);
                photoReceiveTv.setVisibility(View.VISIBLE);
                photoAnimView.setProgress(0);
                photoReceiveTv.setText(R.string.picture_receiving);
                myHandler.sendEmptyMessage(NOTIFY_PHOTO_ANIM);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Adds the overlay used to draw and select a target, at index 1 above the video, and wires its
     * callbacks to trackThread.
     */
    private void initTrack() {
        followView = new FollowView(getContext());
        mLayout.addView(followView, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        followView.setOnFollowListener(new FollowView.OnFollowListener() {
            @Override
            public void follow(int left, int top, int right, int bottom) {
                // The first use derives the view-to-frame ratio from the overlay size against
                // 1280x720, e.g. a 1920x1080 overlay gives 0.667 both ways; track_btn may already
                // have set it from the frame size.
                if (coefficientX == 0 || coefficientY == 0) {
                    coefficientX = 1280f / followView.getWidth();
                    coefficientY = 720f / followView.getHeight();
                }
                int leftX = (int) (left * coefficientX);
                int topY = (int) (top * coefficientY);
                int rightX = (int) (right * coefficientX);
                int bottomY = (int) (bottom * coefficientY);
                // Unlike the tracker's results, the selection is sent as {left, top, right,
                // bottom} in frame pixels.
                int rect[] = {leftX, topY, rightX, bottomY};
                LogUtils.i("开始跟随", leftX, topY, rightX, bottomY);
                trackThread.setFollowData(rect);
            }

            @Override
            public void reFollow() {
                // Clearing the window hides the go button again until three new results have
                // arrived.
                trackThread.setFollow(false);
                resultRectList.clear();
            }
        });
        // Every model but drone33 shows the tracking button; the go button stays hidden until the
        // first average.
        if (MyApplication.droneEnum != DroneEnum.drone33) {

            trackBtn.setVisibility(View.VISIBLE);
            trackGoBtn.setVisibility(View.GONE);


        }
    }

    /**
     * Events are posted to myHandler so that the view updates run on the main thread.
     */
    @Override
    public void onCbData(int type, byte[] cbdata, int length) {
        super.onCbData(type, cbdata, length);
        switch (type) {
            case SwitchType.CB_DATA_STREAM_INFO:
                // Type 2 bytes are decoded with the platform default charset.
                String info = new String(cbdata);
                Message message = new Message();
                message.what = NOTIFY_TYPE_STREAM_INFO;
                message.obj = info;
                myHandler.sendMessage(message);
                break;

            case SwitchType.CB_DATA_HIDE_BACKGROUND:
                // Type 5 leads to message NOTIFY_HIDE_BG, which fades the loading cover once.
                myHandler.sendEmptyMessage(SwitchType.NOTIFY_HIDE_BG);
                break;
            default:
                break;
        }
    }


    /**
     * Main click dispatcher for the flight and view buttons; the less common ones sit in the
     * nested switch under default.
     */
    @OnClick({R.id.btn_camera_closefilter, R.id.button_back, R.id.button_filter, R.id.button_3d, R.id.button_album,
            R.id.button_atmospheric, R.id.button_g, R.id.button_g_right, R.id.button_nohead, R.id.button_trim, R.id.button_zoom, R.id.track_btn
            , R.id.button_tofly, R.id.button_toland, R.id.button_switch_video, R.id.button_stop, R.id.button_audio, R.id.button_hide, R.id.button_speed, R.id.button_obstacle, R.id.track_go_btn})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_camera_closefilter:
                hideFilters();
                break;
            case R.id.button_back:
                finish();
                break;
            case R.id.button_3d:
                // The callbacks only change the icon; FunctionHelper decides whether VR turns on
                // or off.
                FunctionHelper.switchVRMode(this, new OnSwitchVRModeListener() {
                    @Override
                    public void onOpen() {
                        button3d.setBackgroundResource(R.drawable.ic_3d_on);
                    }

                    @Override
                    public void onClose() {
                        button3d.setBackgroundResource(R.drawable.ic_3d_off);
                    }
                });
                break;
            case R.id.button_filter:
                // Since isFilter starts false, odd clicks turn filtering on and open the strip,
                // and even clicks close it and reset to SOURCE. Turning filters on also leaves
                // trajectory mode and locks 3D, music and camera switch.
                isFilter = !isFilter;
                if (isFilter) {
                    if (ViewUtils.isVisible(mFilterLayout)) {
                        hideFilters();
                    } else {
                        showFilters();
                    }
                    addFilterBtn.setBackgroundResource(R.drawable.icon_filter_press);
                    ViewUtils.setEnabledByAlpha(button3d, false);
                    ViewUtils.setEnabledByAlpha(musicBtn, false);
                    ViewUtils.setEnabledByAlpha(cameraSwitchBtn, false);

                    isGuijiMode = false;
                    buttonGuiji.setBackgroundResource(R.drawable.ic_guiji_off);
                    trackFlyTv.setVisibility(View.INVISIBLE);

                    ViewUtils.setEnabledByAlpha(buttonSpeed, true);
                    ViewUtils.setEnabledByAlpha(buttonAtmospheric, true);
                    ViewUtils.setEnabledByAlpha(buttonG, true);
                    ViewUtils.setEnabledByAlpha(buttonHide, true);

                } else {
                    if (ViewUtils.isVisible(mFilterLayout)) {
                        hideFilters();
                    }
                    FunctionHelper.setFilterType(FilterType.SOURCE);
                    addFilterBtn.setBackgroundResource(R.drawable.icon_filter);
                    ViewUtils.setEnabledByAlpha(button3d, true);
                    ViewUtils.setEnabledByAlpha(musicBtn, true);
                    ViewUtils.setEnabledByAlpha(cameraSwitchBtn, true);
                }
                break;

            case R.id.button_hide:
                // The tag is flipped before hideClick because closeSendThread, called from it,
                // reads the tag.
                boolean show = !(boolean) buttonHide.getTag();
                buttonHide.setTag(show);
                hideClick(show);
                break;

            case R.id.button_audio:

                // Except on drone51 and drone48 this button only toggles audio in recordings; on
                // those two it toggles voice control, asking for microphone permission first.
                if (MyApplication.droneEnum != DroneEnum.drone51 && MyApplication.droneEnum != DroneEnum.drone48) {
                    isAudio = !isAudio;
                    if (isAudio) {
                        audioBtn.setBackgroundResource(R.drawable.ic_audio_press);
                    } else {
                        audioBtn.setBackgroundResource(R.drawable.ic_audio);
                    }
                } else {
                    if (!(boolean) audioBtn.getTag()) {
                        new RxPermissions(this)
                                .request(Manifest.permission.RECORD_AUDIO)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean granted) throws Exception {
                                        // Granted: recognition starts and the hint shows. Refused
                                        // or failed: a toast, and audioBtn's tag stays false, so
                                        // the next click asks again.
                                        if (granted) {
                                            if (null == speechRecognizerUtils) {
                                                speechRecognizerUtils = new SpeechRecognizerUtils(getApplicationContext());
                                                speechRecognizerUtils.setResultListener(ControlActivity.this);
                                            }
                                            speechRecognizerUtils.start();
                                            hintText.setVisibility(View.VISIBLE);
                                            hintText.setText(R.string.hint_text);
                                            audioBtn.setTag(true);
                                            audioBtn.setBackgroundResource(R.drawable.ic_audio_press);
                                        } else {
                                            Toast.makeText(getContext(), "Error! Please open permissions", Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable e) throws Exception {
                                        Toast.makeText(getContext(), "Error! Please open permissions", Toast.LENGTH_LONG)
                                                .show();
                                    }
                                });

                    } else {
                        hintText.setVisibility(View.GONE);
                        // Turning voice off recentres the right stick with the same model split as
                        // NOTIFY_TO_ROCKERVIEW_Y and suspends recognition.
                        if ((MyApplication.customerInfo != null && MyApplication.customerInfo.getModel() == 16)
                                || (MyApplication.customerInfo != null && MyApplication.customerInfo.getModel() == 17)
                                || MyApplication.droneEnum == DroneEnum.drone20
                                || MyApplication.droneEnum == DroneEnum.drone18
                                || MyApplication.droneEnum == DroneEnum.drone5
                                || MyApplication.isHuiYuan) {
                            rockerRight.setXV(127);
                            rockerRight.setYV(127);
                        } else {
                            rockerRight.setXV(63);
                            rockerRight.setYV(63);
                        }
                        if (null != speechRecognizerUtils) {
                            speechRecognizerUtils.suspend();
                        }
                        audioBtn.setTag(false);
                        audioBtn.setBackgroundResource(R.drawable.ic_audio);
                    }
                }
                break;
            case R.id.button_tofly:
                //起飞
                mToFlyValue = 1;
                // One-second take-off pulse; message NOTIFY_TO_FLY clears it and, by falling
                // through, clears the landing flag too.
                mToLandValue = 0;
                buttonTofly.setEnabled(false);
                ViewUtils.setEnabledByAlpha(buttonTofly, false);
                myHandler.sendEmptyMessageDelayed(SwitchType.NOTIFY_TO_FLY, 1000);
                break;

            // Model 16 or 17, drone18, HuiYuan and drone43 land through the take-off flag; the
            // others use the landing flag. Message NOTIFY_TO_LAND clears both after 1 s.
            case R.id.button_toland:
                //降落
                if ((MyApplication.customerInfo != null
                        && MyApplication.customerInfo.getModel() == 16)
                        || (MyApplication.customerInfo != null
                        && MyApplication.customerInfo.getModel() == 17)
                        || MyApplication.droneEnum == DroneEnum.drone18
                        || MyApplication.isHuiYuan
                        || MyApplication.droneEnum == DroneEnum.drone43) {
                    mToFlyValue = 1;
                    mToLandValue = 0;
                } else {
                    mToFlyValue = 0;
                    mToLandValue = 1;
                }

                buttonToland.setEnabled(false);
                ViewUtils.setEnabledByAlpha(buttonToland, false);
                myHandler.sendEmptyMessageDelayed(SwitchType.NOTIFY_TO_LAND, 1000);
                break;
            // Arms a roll: the send loop fires it when a right stick axis leaves 64..192, and
            // NOTIFY_TO_360_ROLL_CLEAN disarms it afterwards. Speed goes to gear 2 except on
            // drone44.
            case R.id.button_switch_video:
                //旋转
                rollBtn.setTag(true);
                if (MyApplication.droneEnum != DroneEnum.drone44) {
                    mSpeedValue = 2;
                    buttonSpeed.setBackgroundResource(R.drawable.ic_speed_2);
                }
                rollBtn.setBackgroundResource(R.drawable.ic_reload_2);
                break;
            // One-second stop pulse, cleared by message NOTIFY_TO_STOP along with the button icon.
            case R.id.button_stop:
                //急停
                mStopValue = 1;
                ViewUtils.setEnabledByAlpha(buttonStop, false);
                myHandler.sendEmptyMessageDelayed(SwitchType.NOTIFY_TO_STOP, 1000);
                buttonStop.setEnabled(false);
                buttonStop.setBackgroundResource(R.drawable.ic_stop_on);
                break;
            case R.id.button_album:
                // Opens the album with this class and the save path, then finishes, which runs
                // onDestroy's cleanup.
                startActivity(MediaActivity.intent(getContext(), ControlActivity.class, MyApplication.SAVE_PATH));
                finish();
                break;

            case R.id.button_speed:
                // Cycles 0 → 1 → 2 → 0; any other value also goes to 0.
                if (mSpeedValue == 0) {
                    mSpeedValue = 1;
                    buttonSpeed.setBackgroundResource(R.drawable.ic_speed_1);
                } else if (mSpeedValue == 1) {
                    mSpeedValue = 2;
                    buttonSpeed.setBackgroundResource(R.drawable.ic_speed_2);
                } else {
                    mSpeedValue = 0;
                    buttonSpeed.setBackgroundResource(R.drawable.ic_speed_0);
                }
                break;
            default:
                switch (view.getId()) {
                    case R.id.button_atmospheric:
                        // Altitude hold on centres the left stick at half its max (255 / 2 = 127
                        // with integer division) and lets it spring back, and shows the flight
                        // buttons. Off clears take-off and landing, puts the stick at Y 0 and
                        // hides those buttons.
                        boolean isAtmospheric = !(boolean) buttonAtmospheric.getTag();
                        buttonAtmospheric.setTag(isAtmospheric);
                        if (isAtmospheric) {
                            buttonAtmospheric.setBackgroundResource(R.drawable.atmospheric_on);
                            rockerLeft.setCentre(true);
                            rockerLeft.setXV(rockerLeft.getMaxX() / 2);
                            rockerLeft.setYV(rockerLeft.getMaxY() / 2);
                            rockerLeft.Refresh();
                            buttonGuiji.setVisibility(View.VISIBLE);
                            if (MyApplication.droneEnum == DroneEnum.drone14) {
                                rollBtn.setVisibility(View.GONE);
                            } else {
                                rollBtn.setVisibility(View.VISIBLE);
                            }
                            buttonStop.setVisibility(View.VISIBLE);
                            buttonTofly.setVisibility(View.VISIBLE);
                            buttonToland.setVisibility(View.VISIBLE);

                            // Only drone43 offers the obstacle button.
                            if (MyApplication.droneEnum == DroneEnum.drone43) {
                                obstacleBtn.setVisibility(View.VISIBLE);
                            }

                        } else {
                            buttonAtmospheric.setBackgroundResource(R.drawable.atmospheric_off);
                            //clean port
                            mToFlyValue = 0;
                            mToLandValue = 0;
                            rockerLeft.setCentre(false);
                            rockerLeft.setYV(0);
                            rockerLeft.Refresh();
                            rollBtn.setVisibility(View.GONE);
                            buttonGuiji.setVisibility(View.GONE);
                            buttonStop.setVisibility(View.GONE);
                            buttonTofly.setVisibility(View.GONE);
                            buttonToland.setVisibility(View.GONE);

                            obstacleBtn.setVisibility(View.GONE);
                        }
                        break;

                    case R.id.button_g:
                        // startGravityControl hands the right stick to GravityUtils, so centring
                        // and manual touch are turned off; if it returns false the state stays off
                        // and a toast is shown.
                        boolean isGravity = (boolean) buttonG.getTag();
                        if (!isGravity) {
                            if (gravityUtils.startGravityControl(rockerRight)) {
                                rockerRight.setCentre(false);
                                rockerRight.setManual(false);
                                buttonG.setTag(true);
                                buttonG.setBackgroundResource(R.drawable.ic_g_on);
                            } else {
                                showToast("device not support SensorManager");
                            }

                        } else {
                            rockerRight.setCentre(true);
                            rockerRight.setManual(true);
                            gravityUtils.closeGravityControl();
                            buttonG.setTag(false);
                            buttonG.setBackgroundResource(R.drawable.ic_g_off);
                        }
                        break;

                    case R.id.button_g_right:
                        // One-second calibration pulse; trajectory is locked until
                        // NOTIFY_TO_CALIBRATION ends it.
                        mCalibrationValue = 1;
                        buttonGRight.setEnabled(false);
                        ViewUtils.setEnabledByAlpha(buttonGuiji, false);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TO_CALIBRATION, 1000);
                        break;

                    case R.id.button_nohead:
                        if (mNoHeadValue == 0) {
                            mNoHeadValue = 1;
                            buttonNohead.setBackgroundResource(R.drawable.ic_nohead_selected);
                        } else {
                            mNoHeadValue = 0;
                            buttonNohead.setBackgroundResource(R.drawable.ic_nohead);
                        }
                        break;

                    case R.id.button_obstacle:
                        // Starting turns on video output, builds a new worker and subscribes
                        // onVisionObstacleConsumer through RxThread; stopping disposes the
                        // subscription before stopping the worker. isObstacleStart also sets bit 5
                        // of the HuiYuan mode byte.
                        isObstacleStart = !isObstacleStart;
                        if (isObstacleStart) {
                            obstacleBtn.setBackgroundResource(R.drawable.ic_obstacle_on);
                            setOutputVideo(true);
                            mVisionObstacleSubscribe = new VisionObstacleSubscribe();
                            mVisionObstacleDisposable = RxThread.getInstance()
                                    .createObservable(mVisionObstacleSubscribe)
                                    .subscribe(onVisionObstacleConsumer);
                        } else {
                            setOutputVideo(false);
                            RxThread.getInstance().dispose(mVisionObstacleDisposable);
                            obstacleBtn.setBackgroundResource(R.drawable.ic_obstacle_off);
                            if (mVisionObstacleSubscribe != null) {
                                mVisionObstacleSubscribe.stop();
                                mVisionObstacleSubscribe = null;
                            }
                        }
                        break;

                    case R.id.button_trim:
                        // isTrim always flips, but visibility changes here only while the controls
                        // are shown (buttonHide's tag true); otherwise hideClick(true) applies it
                        // later.
                        isTrim = !isTrim;
                        boolean controlsShown = (boolean) buttonHide.getTag();
                        if (controlsShown) {
                            if (isTrim) {
                                trimLeft.setVisibility(View.VISIBLE);
                                trimRight.setVisibility(View.VISIBLE);
                                trimSide.setVisibility(View.VISIBLE);
                                trimBtn.setBackgroundResource(R.drawable.icon_trim_press);
                            } else {
                                trimLeft.setVisibility(View.GONE);
                                trimRight.setVisibility(View.GONE);
                                trimSide.setVisibility(View.GONE);
                                trimBtn.setBackgroundResource(R.drawable.icon_trim);
                            }
                        }
                        break;

                    case R.id.button_zoom:
                        // Each toggle resets zoom to 1.0. Zoom on enables pinch and the step
                        // buttons, hides the sticks and leaves trajectory mode; zoom off only
                        // disables them.
                        isZoom = !isZoom;
                        mScaleFactor = 1.0f;
                        FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, mScaleFactor);
                        if (isZoom) {
                            setTouchZoomScale(true);
                            zoomInBtn.setVisibility(View.VISIBLE);
                            zoomOutBtn.setVisibility(View.VISIBLE);
                            zoomBtn.setBackgroundResource(R.drawable.icon_zoom_press);
                            hideClick(false);
                            buttonHide.setTag(false);
                            ViewUtils.setEnabledByAlpha(button3d, false);
                            ViewUtils.setEnabledByAlpha(musicBtn, false);
                            isGuijiMode = false;
                            buttonGuiji.setBackgroundResource(R.drawable.ic_guiji_off);
                            trackFlyTv.setVisibility(View.INVISIBLE);
                            ViewUtils.setEnabledByAlpha(buttonSpeed, true);
                            ViewUtils.setEnabledByAlpha(buttonAtmospheric, true);
                            ViewUtils.setEnabledByAlpha(buttonG, true);
                            ViewUtils.setEnabledByAlpha(buttonHide, true);
                        } else {
                            setTouchZoomScale(false);
                            zoomInBtn.setVisibility(View.GONE);
                            zoomOutBtn.setVisibility(View.GONE);
                            zoomBtn.setBackgroundResource(R.drawable.icon_zoom);
                            ViewUtils.setEnabledByAlpha(button3d, true);
                            ViewUtils.setEnabledByAlpha(musicBtn, true);
                        }
                        break;

                    case R.id.track_btn:
                        // Computed once: frames wider than 1280 map to 1280x720, others to their
                        // own size, e.g. a 640x480 frame in a 1920x1080 view gives 0.333 and
                        // 0.444.
                        if (coefficientX == 0 || coefficientY == 0) {
                            if (PlayInfo.frameWidth > 1280) {
                                coefficientX = 1280f / contentView.getWidth();
                                coefficientY = 720f / contentView.getHeight();
                            } else {
                                coefficientX = PlayInfo.frameWidth * 1.0f / contentView.getWidth();
                                coefficientY = PlayInfo.frameHeight * 1.0f / contentView.getHeight();
                            }
                        }

                        // A null trackThread means tracking is off, so this click starts it.
                        if (trackThread == null) {
                            setOutputVideo(true);
                            trackBtn.setTag(true);
                            trackBtn.setBackgroundResource(R.drawable.ic_track_on);
                            // The speed gear is fixed while tracking: 2 on model 16 or 17 and
                            // drone18, 0 otherwise.
                            if ((MyApplication.customerInfo != null
                                    && MyApplication.customerInfo.getModel() == 16)
                                    || (MyApplication.customerInfo != null
                                    && MyApplication.customerInfo.getModel() == 17)
                                    || MyApplication.droneEnum == DroneEnum.drone18) {
                                mSpeedValue = 2;
                                buttonSpeed.setBackgroundResource(R.drawable.ic_speed_2);
                                ViewUtils.setEnabledByAlpha(buttonSpeed, false);
                            } else {
                                mSpeedValue = 0;
                                buttonSpeed.setBackgroundResource(R.drawable.ic_speed_0);
                                ViewUtils.setEnabledByAlpha(buttonSpeed, false);
                            }
                            ViewUtils.setEnabledByAlpha(detectorHandBtn, false);
                            //初始化
                            Rect rect = new Rect();
                            // The initial selection box is inset 60 dp from each edge of the video
                            // view.
                            rect.left = ViewUtils.dp2px(this, 60);
                            rect.top = ViewUtils.dp2px(this, 60);
                            rect.right = contentView.getWidth() - rect.left;
                            rect.bottom = contentView.getHeight() - rect.top;
                            followView.setShowDrawRect(true);
                            followView.setDrawRect(rect);
                            followView.setTouch(true);
                            // trackThread posts results to myHandler, which uses them only through
                            // trackCalculationThread, and openSendThread starts the loop that
                            // flies them. hideClick(false) then hides the sticks, and its
                            // closeSendThread keeps the loop because trackBtn's tag is already
                            // true.
                            trackThread = new TrackThread(myHandler);
                            trackThread.start();


                            trackCalculationThread = new TrackCalculationThread();
                            trackCalculationThread.start();
                            openSendThread();
                            hideClick(false);
                            buttonHide.setTag(false);
                        } else {
                            // Stopping clears the overlay, cancels both workers and shows the
                            // controls again, which reopens a send loop; the reset 100 ms later
                            // sees trackBtn false but buttonHide true and keeps it.
                            trackBtn.setTag(false);
                            trackBtn.setBackgroundResource(R.drawable.ic_track_off);
                            followView.setDrawRect(null);
                            followView.setTouch(false);
                            followView.cleanView();

                            ViewUtils.setEnabledByAlpha(buttonSpeed, true);
                            ViewUtils.setEnabledByAlpha(detectorHandBtn, true);

                            trackThread.cancel();
                            trackThread = null;

                            trackCalculationThread.cancel();
                            trackCalculationThread = null;

                            sendTrackData = false;
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CANCEL_TRACK_RECT, 100L);
                            hideClick(true);
                            buttonHide.setTag(true);
                        }
                        break;

                    case R.id.track_go_btn:
                        // Go starts flying corrections: the overlay stops taking touches and the
                        // box is hidden. Stopping lets the user select again, tells the tracker to
                        // stop following and resets 100 ms later.
                        sendTrackData = !sendTrackData;
                        if (sendTrackData) {
                            trackGoBtn.setBackgroundResource(R.drawable.ic_track_go_on);
                            followView.setTouch(false);
                            hideClick(false);
                            buttonHide.setTag(false);
                            followView.setShowDrawRect(false);
                        } else {
                            trackGoBtn.setBackgroundResource(R.drawable.ic_track_go_off);
                            followView.setTouch(true);
                            followView.setShowDrawRect(true);
                            hideClick(false);
                            buttonHide.setTag(false);
                            trackThread.setFollow(false);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CANCEL_TRACK_RECT, 100L);
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Takes one photo at a resolution chosen per drone and device. The first chain only computes
     * mediaPixel, which only the final else uses; the VGA2 types and device ids 55, 2, 50, 53, 19,
     * 51 and 54 pick their own size, with 480 when the camera is switched. mediaPixel can stay
     * null, e.g. for drone38 firmware without the listed markers. Every path plays the shutter
     * sound on success.
     */
    private void photograph() {
        long now = System.currentTimeMillis();
        // Throttle: a call within 1000 ms of the last accepted one is ignored, e.g. calls at 0,
        // 600 and 1200 ms take photos at 0 and 1200.
        if (now - mPhotographLastTime > 1000L) {
            mPhotographLastTime = now;
        } else {
            return;
        }
        // Checked in order, so the first match wins; e.g. drone23 on a UDP_720 device gets 1080,
        // while a UDP_4K device gets 4K before any drone check.
        MediaPixel mediaPixel = null;
        if (DroneEnum.drone7 == MyApplication.droneEnum) {
            mediaPixel = MediaPixel.P_4K;
        } else if (DroneEnum.drone9 == MyApplication.droneEnum) {
            mediaPixel = MediaPixel.P_4K;
        } else if (PlayInfo.deviceType == PlayInfo.DeviceType.UDP_4K) {
            mediaPixel = MediaPixel.P_4K;
        } else if (DroneEnum.drone14 == MyApplication.droneEnum || DroneEnum.drone5 == MyApplication.droneEnum
                || DroneEnum.drone27 == MyApplication.droneEnum) {
            mediaPixel = MediaPixel.P_4K;
        } else if (MyApplication.droneEnum == DroneEnum.drone13 && PlayInfo.deviceType == PlayInfo.DeviceType.UDP_720) {
            mediaPixel = MediaPixel.P_1080;

        } else if (MyApplication.droneEnum == DroneEnum.drone19) {
            mediaPixel = MediaPixel.P_4K;
        } else if (MyApplication.droneEnum == DroneEnum.drone11) {
            mediaPixel = MediaPixel.P_4K;
        } else if (MyApplication.droneEnum == DroneEnum.drone24 && PlayInfo.deviceId == 53) {
            mediaPixel = MediaPixel.P_4K;
        } else if (MyApplication.droneEnum == DroneEnum.drone48) {
            mediaPixel = MediaPixel.P_6K_6144_3456;
        } else if (MyApplication.droneEnum == DroneEnum.drone23) {
            mediaPixel = MediaPixel.P_4K;
            if (PlayInfo.deviceType == PlayInfo.DeviceType.UDP_720) {
                mediaPixel = MediaPixel.P_1080;
            }
        } else if (MyApplication.droneEnum == DroneEnum.drone34) {
            mediaPixel = PlayInfo.streamMode == 1 ? MediaPixel.P_720 : MediaPixel.P_1080;
        } else if (MyApplication.droneEnum == DroneEnum.drone38) {
            if (PlayInfo.firmwareVer.contains("1_01") || PlayInfo.firmwareVer.contains("1_02") || PlayInfo.firmwareVer.contains("1X") || PlayInfo.firmwareVer.contains("2X")) {
                mediaPixel = MediaPixel.P_1080;
            } else {
                mediaPixel = null;
            }
        } else if (PlayInfo.deviceType == PlayInfo.DeviceType.MJ_VGA || PlayInfo.deviceType == PlayInfo.DeviceType.VS_VGA) {
            mediaPixel = MediaPixel.P_720;
        } else if (MyApplication.droneEnum == DroneEnum.drone21) {
            mediaPixel = MediaPixel.P_4K;
        } else if (MyApplication.droneEnum == DroneEnum.drone42 || MyApplication.droneEnum == DroneEnum.drone33) {
            mediaPixel = MediaPixel.P_4K;
        } else if (MyApplication.droneEnum == DroneEnum.drone47) {
            mediaPixel = MediaPixel.P_2K;
        } else if (MyApplication.droneEnum == DroneEnum.drone50) {
            mediaPixel = MediaPixel.P_1080;
        } else if (MyApplication.droneEnum == DroneEnum.drone64) {
            mediaPixel = MediaPixel.setCustom(7680, 4320);
        }

        if (PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872ET_320_320) {
            if (DroneEnum.drone38 == MyApplication.droneEnum) {
                FunctionHelper.photograph(this, MediaPixel.P_1080, new OnPhotographListener() {
                    @Override
                    public void onSuccess() {
                        SoundPoolUtil.play(getContext(), R.raw.mic_photograph);
                    }
                });
            } else {
                FunctionHelper.photograph(this, MediaPixel.P_480, new OnPhotographListener() {
                    @Override
                    public void onSuccess() {
                        SoundPoolUtil.play(getContext(), R.raw.mic_photograph);
                    }
                });
            }
        } else if (PlayInfo.deviceType == PlayInfo.DeviceType.VGA2
                || PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872AT_640_640) {
            if (DroneEnum.drone38 == MyApplication.droneEnum) {
                FunctionHelper.photograph(this, MediaPixel.P_1080, new OnPhotographListener() {
                    @Override
                    public void onSuccess() {
                        SoundPoolUtil.play(getContext(), R.raw.mic_photograph);
                    }
                });
            } else {
                FunctionHelper.photograph(this, MediaPixel.P_720, new OnPhotographListener() {
                    @Override
                    public void onSuccess() {
                        SoundPoolUtil.play(getContext(), R.raw.mic_photograph);
                    }
                });
            }
        } else if (PlayInfo.deviceId == 55) {
            if (isSwitchCamera) {
                FunctionHelper.photograph(this, MediaPixel.P_480, new OnPhotographListener() {
                    @Override
                    public void onSuccess() {
                        SoundPoolUtil.play(getContext(), R.raw.mic_photograph);
                    }
                });
            } else {
                FunctionHelper.photograph(this, MediaPixel.P_1080, new OnPhotographListener() {
                    @Override
                    public void onSuccess() {
                        SoundPoolUtil.play(getContext(), R.raw.mic_photograph);
                    }
                });
            }
        } else if (PlayInfo.deviceId == 2 || PlayInfo.deviceId == 50
                || PlayInfo.deviceId == 53) {
            if (isSwitchCamera) {
                FunctionHelper.photograph(this, MediaPixel.P_480, new OnPhotographListener() {
                    @Override
                    public void onSuccess() {
                        SoundPoolUtil.play(getContext(), R.raw.mic_photograph);
                    }
                });
            } else {
                FunctionHelper.photograph(this, MediaPixel.P_4K, new OnPhotographListener() {
                    @Override
                    public void onSuccess() {
                        SoundPoolUtil.play(getContext(), R.raw.mic_photograph);
                    }
                });
            }
        } else if (PlayInfo.deviceId == 19 || PlayInfo.deviceId == 51 || PlayInfo.deviceId == 54) {
            if (isSwitchCamera) {
                FunctionHelper.photograph(this, MediaPixel.P_480, new OnPhotographListener() {
                    @Override
                    public void onSuccess() {
                        SoundPoolUtil.play(getContext(), R.raw.mic_photograph);
                    }
                });
            } else {
                FunctionHelper.photograph(this, MediaPixel.P_1080, new OnPhotographListener() {
                    @Override
                    public void onSuccess() {
                        SoundPoolUtil.play(getContext(), R.raw.mic_photograph);
                    }
                });
            }
        } else {
            FunctionHelper.photograph(this, mediaPixel, new OnPhotographListener() {
                @Override
                public void onSuccess() {
                    SoundPoolUtil.play(getContext(), R.raw.mic_photograph);
                }
            });
        }
    }

    @OnClick(R.id.button_photo) void onPhotographClick() {
        photograph();
    }

    @OnClick(R.id.button_reco) void onRecordClick() {
        record(!(boolean) buttonReco.getTag());
    }

    /**
     * Starts (true) or stops (false) recording through recordByGL with isAudio and a size picked
     * like photograph's; without a listed match the overload without a size is used. While
     * recording, the listener locks photo, camera switch and music, animates the record button and
     * runs the timer, and buttonReco's tag mirrors the state for other callers.
     */
    public void record(boolean isVideo) {
        OnRecordListener onRecordListener = new OnRecordListener() {
            @Override
            public void onStart() {
                ViewUtils.setEnabledByAlpha(buttonPhoto, false);
                ViewUtils.setEnabledByAlpha(cameraSwitchBtn, false);
                ViewUtils.setEnabledByAlpha(musicBtn, false);
                buttonReco.setTag(true);
                buttonReco.setBackgroundResource(R.drawable.anim_reco);
                ((AnimationDrawable) buttonReco.getBackground()).start();
                videoTimeChronometer.setVisibility(View.VISIBLE);
                // The timer counts from the moment recording starts.
                videoTimeChronometer.setBase(SystemClock.elapsedRealtime());
                videoTimeChronometer.start();
            }

            @Override
            public void onStop() {
                ViewUtils.setEnabledByAlpha(buttonPhoto, true);
                ViewUtils.setEnabledByAlpha(cameraSwitchBtn, true);
                ViewUtils.setEnabledByAlpha(musicBtn, true);
                buttonReco.setTag(false);
                buttonReco.setBackgroundResource(R.drawable.ic_reco_off);
                videoTimeChronometer.stop();
                videoTimeChronometer.setVisibility(View.GONE);
            }
        };
        if (PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872ET_320_320) {
            FunctionHelper.recordByGL(this, isVideo, isAudio, MediaPixel.P_480, onRecordListener);
        } else if (PlayInfo.deviceType == PlayInfo.DeviceType.VGA2
                || PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872AT_640_640) {
            FunctionHelper.recordByGL(this, isVideo, isAudio, MediaPixel.P_720, onRecordListener);
        } else {
            if (MyApplication.droneEnum == DroneEnum.drone24 && PlayInfo.deviceId == 53) {
                FunctionHelper.recordByGL(this, isVideo, isAudio, MediaPixel.P_4K, onRecordListener);
            } else if (PlayInfo.deviceId == 55) {
                if (isSwitchCamera) {
                    FunctionHelper.recordByGL(this, isVideo, isAudio, MediaPixel.P_480, onRecordListener);
                } else {
                    FunctionHelper.recordByGL(this, isVideo, isAudio, MediaPixel.P_1080, onRecordListener);
                }
            } else if (PlayInfo.deviceId == 2 || PlayInfo.deviceId == 50
                    || PlayInfo.deviceId == 53) {
                if (isSwitchCamera) {
                    FunctionHelper.recordByGL(this, isVideo, isAudio, MediaPixel.P_480, onRecordListener);
                } else {
                    FunctionHelper.recordByGL(this, isVideo, isAudio, MediaPixel.P_720, onRecordListener);
                }
            } else if (PlayInfo.deviceId == 19 || PlayInfo.deviceId == 51 || PlayInfo.deviceId == 54) {
                if (isSwitchCamera) {
                    FunctionHelper.recordByGL(this, isVideo, isAudio, MediaPixel.P_480, onRecordListener);
                } else {
                    FunctionHelper.recordByGL(this, isVideo, isAudio, MediaPixel.P_720, onRecordListener);
                }
            } else if (MyApplication.droneEnum == DroneEnum.drone42) {
                FunctionHelper.recordByGL(this, isVideo, isAudio, MediaPixel.P_4K, onRecordListener);
            } else if (MyApplication.droneEnum == DroneEnum.drone50 || MyApplication.droneEnum == DroneEnum.drone33 || MyApplication.droneEnum == DroneEnum.drone64) {
                FunctionHelper.recordByGL(this, isVideo, isAudio, MediaPixel.P_1080, onRecordListener);
            } else if (MyApplication.droneEnum == DroneEnum.drone47) {
                FunctionHelper.recordByGL(this, isVideo, isAudio, MediaPixel.P_2K_2048, onRecordListener);
            } else if (MyApplication.droneEnum == DroneEnum.drone14) {
                FunctionHelper.recordByGL(this, isVideo, isAudio, MediaPixel.P_2K_2048, onRecordListener);
            } else if (MyApplication.droneEnum == DroneEnum.drone19) {
                FunctionHelper.recordByGL(this, isVideo, isAudio, MediaPixel.P_1080, onRecordListener);
            } else if (MyApplication.droneEnum == DroneEnum.drone38) {
                if (PlayInfo.firmwareVer.contains("1_01") || PlayInfo.firmwareVer.contains("1_02") || PlayInfo.firmwareVer.contains("1X") || PlayInfo.firmwareVer.contains("2X")) {
                    FunctionHelper.recordByGL(this, isVideo, isAudio, MediaPixel.P_1080, onRecordListener);
                } else {
                    FunctionHelper.recordByGL(this, isVideo, isAudio, onRecordListener);
                }
            } else {
                FunctionHelper.recordByGL(this, isVideo, isAudio, onRecordListener);
            }
        }
    }

    /**
     * 隐藏
     *
     * @param show
     */
    private void hideClick(boolean show) {
        // show true shows the controls (sticks, trim if wanted, altitude hold and, with it on,
        // the flight buttons) and opens a send loop; false hides them and closes the loop unless
        // tracking still needs it. Callers keep buttonHide's tag in step.
        if (show) {
            buttonHide.setBackgroundResource(R.drawable.ic_show);
            rockerLeft.setVisibility(View.VISIBLE);
            rockerRight.setVisibility(View.VISIBLE);
            ViewUtils.setEnabledByAlpha(trimBtn, true);
            if (isTrim) {
                trimLeft.setVisibility(View.VISIBLE);
                trimRight.setVisibility(View.VISIBLE);
                trimSide.setVisibility(View.VISIBLE);
            } else {
                trimLeft.setVisibility(View.GONE);
                trimRight.setVisibility(View.GONE);
                trimSide.setVisibility(View.GONE);
            }
            ViewUtils.setEnabledByAlpha(buttonAtmospheric, true);
            // With altitude hold on, the left stick is recentred at half its max, as when hold was
            // switched on.
            if ((Boolean) buttonAtmospheric.getTag()) {
                rockerLeft.setCentre(true);
                rockerLeft.setXV(rockerLeft.getMaxX() / 2);
                rockerLeft.setYV(rockerLeft.getMaxY() / 2);
                rockerLeft.Refresh();
                if (MyApplication.droneEnum == DroneEnum.drone14) {
                    rollBtn.setVisibility(View.GONE);
                } else {
                    rollBtn.setVisibility(View.VISIBLE);
                }
                buttonGuiji.setVisibility(View.VISIBLE);
                buttonStop.setVisibility(View.VISIBLE);
                buttonTofly.setVisibility(View.VISIBLE);
                buttonToland.setVisibility(View.VISIBLE);
            }
            openSendThread();
        } else {
            buttonHide.setBackgroundResource(R.drawable.ic_hide);
            rockerLeft.setVisibility(View.GONE);
            rockerRight.setVisibility(View.GONE);

            ViewUtils.setEnabledByAlpha(trimBtn, false);
            trimLeft.setVisibility(View.GONE);
            trimRight.setVisibility(View.GONE);
            trimSide.setVisibility(View.GONE);
            ViewUtils.setEnabledByAlpha(buttonAtmospheric, false);
            rollBtn.setVisibility(View.GONE);
            buttonGuiji.setVisibility(View.GONE);
            buttonStop.setVisibility(View.GONE);
            buttonTofly.setVisibility(View.GONE);
            buttonToland.setVisibility(View.GONE);

            closeSendThread();
        }
    }

    /**
     * Detaches from device reports first, stops any recording, then cancels every worker and send
     * loop and drops the handler's pending messages; JNIManage.NCHandRelease runs after the hand
     * thread is cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        MyApplication.getInstance().setAnalysisListener(null);
        if ((boolean) buttonReco.getTag()) {
            record(false);
        }
        if (mSendThread != null) {
            mSendThread.cancel();
            mSendThread = null;
        }

        if (detectorHandThread != null) {
            detectorHandThread.cancel();
            detectorHandThread = null;
        }

        if (trackThread != null) {
            trackThread.cancel();
            trackThread = null;
        }
        if (trackCalculationThread != null) {
            trackCalculationThread.cancel();
            trackCalculationThread = null;
        }
        if (mVisionObstacleSubscribe != null) {
            RxThread.getInstance().dispose(mVisionObstacleDisposable);
            mVisionObstacleSubscribe.stop();
        }
        if (speechRecognizerUtils != null) {
            speechRecognizerUtils.stop();
        }
        if (gravityUtils != null) {
            gravityUtils.closeGravityControl();
        }

        JNIManage.NCHandRelease();
        if (mSendThread != null) {
            mSendThread.cancel();
            mSendThread = null;
        }

        if (mSendHuiYuanThread != null) {
            mSendHuiYuanThread.cancel();
            mSendHuiYuanThread = null;
        }
        myHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 选择开启哪一个发送线程
     */
    private void openSendThread() {
        // Model 16 or 17, HuiYuan and the listed drones use the 20-byte loop, the rest the 8-byte
        // one. The null checks keep a second call from starting a second loop.
        if ((MyApplication.customerInfo != null
                && MyApplication.customerInfo.getModel() == 16)
                || (MyApplication.customerInfo != null
                && MyApplication.customerInfo.getModel() == 17)
                || MyApplication.isHuiYuan
                || MyApplication.droneEnum == DroneEnum.drone18
                || MyApplication.droneEnum == DroneEnum.drone20
                || MyApplication.droneEnum == DroneEnum.drone21
                || MyApplication.droneEnum == DroneEnum.drone23
                || MyApplication.droneEnum == DroneEnum.drone24
                || MyApplication.droneEnum == DroneEnum.drone26
                || MyApplication.droneEnum == DroneEnum.drone27
                || MyApplication.droneEnum == DroneEnum.drone30
                || MyApplication.droneEnum == DroneEnum.drone31
                || MyApplication.droneEnum == DroneEnum.drone34
                || MyApplication.droneEnum == DroneEnum.drone43) {
            if (mSendHuiYuanThread == null) {
                mSendHuiYuanThread = new SendHuiYuanThread();
                mSendHuiYuanThread.start();
            }
        } else {
            if (mSendThread == null) {
                mSendThread = new SendThread();
                mSendThread.start();
            }
        }
    }

    //clean Thread
    private void closeSendThread() {
        // Stops both loops only when tracking is off and the controls are hidden (both tags
        // false); tracking or visible sticks keep the loop running.
        if (!(boolean) trackBtn.getTag() && !(boolean) buttonHide.getTag()) {
            if (mSendThread != null) {
                mSendThread.cancel();
                mSendThread = null;
            }

            if (mSendHuiYuanThread != null) {
                mSendHuiYuanThread.cancel();
                mSendHuiYuanThread = null;
            }

        }
    }

    private void showFilters() {
        // Slides the strip up from its own height to 0 over 200 ms, making it visible as the
        // animation starts.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mFilterLayout, "translationY", mFilterLayout.getHeight(), 0f);
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mFilterLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void hideFilters() {
        // Slides the strip down by its height over 200 ms and hides it at the end or on cancel.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mFilterLayout, "translationY", 0f, mFilterLayout.getHeight());
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFilterLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mFilterLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * 按速度档位缩放摇杆偏离中点(128)的幅度
     */
    private int speedLimit(byte value) {
        // Example: raw 228 at ratio 0.6 gives (228 - 128) * 0.6 + 128 = 188; raw 28 gives 128 -
        // 100 * 0.6 = 68; 128 stays 128.
        float rockerValue = DataUtils.toInt(value);
        CustomerInfo customerInfo = MyApplication.customerInfo;
        // 0.8 remains for model 16, 17 or HuiYuan at gear 1 when no drone branch below sets it,
        // and for drone9 at gear 2.
        float ratio = 0.8f;
        if ((customerInfo != null && customerInfo.getModel() == 16)
                || (MyApplication.customerInfo != null && MyApplication.customerInfo.getModel() == 17)
                || MyApplication.isHuiYuan) {
            if (MyApplication.droneEnum == DroneEnum.drone18) {
                if (mSpeedValue == 0) {
                    ratio = 0.5f;
                } else if (mSpeedValue == 1) {
                    ratio = 0.6f;
                } else {
                    ratio = 0.7f;
                }
            } else if (MyApplication.droneEnum == DroneEnum.drone9) {
                if (mSpeedValue == 0) {
                    ratio = 0.6f;
                } else if (mSpeedValue == 1) {
                    ratio = 0.7f;
                }
            } else if (MyApplication.droneEnum == DroneEnum.drone20) {
                if (mSpeedValue == 0) {
                    ratio = 0.6f;
                } else if (mSpeedValue == 1) {
                    ratio = 0.7f;
                } else {
                    ratio = 0.9f;
                }
            } else if (mSpeedValue == 0) {
                ratio = 0.7f;
            } else if (mSpeedValue != 1) {
                ratio = 1.0f;
            }
        } else if (MyApplication.droneEnum == DroneEnum.drone38) {
            if (mSpeedValue == 0) {
                ratio = 0.6f;
            } else if (mSpeedValue == 1) {
                ratio = 0.7f;
            } else {
                ratio = 1.0f;
            }
        } else if (MyApplication.droneEnum == DroneEnum.drone33) {
            if (mSpeedValue == 0) {
                ratio = 0.2f;
            } else if (mSpeedValue == 1) {
                ratio = 0.4f;
            } else {
                ratio = 0.6f;
            }
        } else if (mSpeedValue == 0) {
            ratio = 0.3f;
        } else if (mSpeedValue == 1) {
            ratio = 0.6f;
        } else {
            ratio = 1.0f;
        }
        if (rockerValue > 128f) {
            rockerValue = (rockerValue - 128f) * ratio + 128f;
        } else if (rockerValue < 128f) {
            rockerValue = 128f - (128f - rockerValue) * ratio;
        }
        return (int) rockerValue;
    }

    /**
     * 限速后叠加微调值，16 为微调中点，结果限制在 0~255
     */
    private int addTrim(byte value, int trim) {
        // Trim 16 adds nothing; each step away moves the value by 2, e.g. 200 with trim 24 gives
        // 216 and with trim 10 gives 188.
        int limitValue = speedLimit(value);
        // Starting at 255 means a raised value past 255 returns 255; a lowered value below 0 is
        // set to 0.
        int result = 255;
        if (trim > 16) {
            int trimValue = limitValue + (trim - 16) * 2;
            if (trimValue <= 255) {
                result = trimValue;
            }
        } else {
            result = limitValue - (16 - trim) * 2;
            if (result < 0) {
                result = 0;
            }
        }
        return result;
    }

    /**
     * 中点附近(112~144)视为 128
     */
    private int getRockerValue(float value) {
        // Values strictly between 112 and 144 snap to 128, so a stick near the middle sends an
        // exact centre: 120 → 128, while 112 and 150 pass unchanged.
        if (144f > value && value > 112f) {
            return 128;
        }
        return (int) value;
    }

    private class GestureDetectorListener extends MultiTouchGestureDetector.SimpleOnMultiTouchGestureListener {
        @Override
        public void onScale(MultiTouchGestureDetector detector) {
            // getScale() is the change since the last event, so scales multiply, e.g. 1.2 then 1.1
            // gives 1.32, then clamped to 1..5.
            mScaleFactor *= detector.getScale(); // scale change since previous event
            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(MIN_SCALE_FACTOR, Math.min(mScaleFactor, MAX_SCALE_FACTOR));
            FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, mScaleFactor);
        }
    }

//------------------------------------------------------------------------------线程类

    /**
     * 20 字节控制协议发送线程
     */
    private class SendHuiYuanThread extends Thread {
        /**
         * Cleared by cancel; the loop checks it on each pass.
         */
        private boolean isRun = true;

        @Override
        public void run() {
            // Builds and sends a fresh packet every 50 ms from the current view and flag state;
            // bytes not set stay 0.
            while (isRun) {
                byte[] data = new byte[20];
                // Fixed bytes 102 and 20 start the packet and 153 ends it.
                data[0] = 102;
                data[1] = 20;

                // Byte 2 is right stick X, taken from the trajectory view in trajectory mode.
                if (isGuijiMode) {
                    data[2] = (byte) getRockerValue(trackFlyTv.getXV());
                } else {
                    data[2] = (byte) getRockerValue(rockerRight.getXV());
                }

                // Byte 3 is right stick Y. While flying a track with the stick at 127, the forward
                // value is 255 minus the tracker's distance, e.g. distance 100 gives 155;
                // otherwise the value gets side trim.
                if (sendTrackData && rockerRight.getYV() == 127) {
                    data[3] = (byte) (trackCalculationThread == null ? 127 : 255 - trackCalculationThread.getDistance());
                } else {
                    if (isGuijiMode) {
                        data[3] = (byte) trackFlyTv.getYV();
                    } else {
                        data[3] = (byte) getRockerValue(rockerRight.getYV());
                    }
                    //add trim
                    data[3] = (byte) addTrim(data[3], trimSide.getPosition());
                }

                // Bytes 4 and 5 are left stick Y and X.
                data[4] = (byte) getRockerValue(rockerLeft.getYV());
                data[5] = (byte) getRockerValue(rockerLeft.getXV());

                // Both right stick axes strictly inside 64..192 means no roll; an armed roll fires
                // once either leaves that band.
                if (64 < DataUtils.toInt(data[2]) && DataUtils.toInt(data[2]) < 192
                        && 64 < DataUtils.toInt(data[3])
                        && DataUtils.toInt(data[3]) < 192) {

                } else if ((boolean) rollBtn.getTag()) {
                    sendRoll = true;
                }

                // The roll bit goes out in 11 packets, about 550 ms at 50 ms each, before
                // NOTIFY_TO_360_ROLL_CLEAN disarms it.
                if (sendRoll) {
                    m360RollValue = 1;
                    m360RollValueCount++;
                    if (m360RollValueCount > 10) {
                        myHandler.sendEmptyMessage(NOTIFY_TO_360_ROLL_CLEAN);
                        sendRoll = false;
                    }
                } else {
                    m360RollValue = 0;
                    m360RollValueCount = 0;
                }
                //add trim
                data[2] = (byte) addTrim(data[2], trimRight.getPosition());
                // Right trim was applied just above, after the roll check, so the check saw
                // untrimmed values. Yaw trim comes from the tracker while flying a track, or 16
                // (no trim) if it is gone.
                if (sendTrackData) {
                    data[5] = (byte) addTrim(data[5], trackCalculationThread == null ? 16 : trackCalculationThread.getRotateTrim());
                } else {
                    data[5] = (byte) addTrim(data[5], trimLeft.getPosition());
                }
                // Byte 6 flags: bit 0 take-off, bit 1 stop, bit 2 calibrate, bit 3 roll.
                data[6] = (byte) (data[6] | mToFlyValue << 0);
                data[6] = (byte) (data[6] | mStopValue << 1);
                data[6] = (byte) (data[6] | mCalibrationValue << 2);
                data[6] = (byte) (data[6] | m360RollValue << 3);

                //使用无头模式
                data[7] = (byte) (data[7] | mNoHeadValue << 0);

                // Byte 7 modes: bit 0 headless, bit 1 altitude hold, bit 5 obstacle avoidance on,
                // bit 6 obstacle seen.
                if ((boolean) buttonAtmospheric.getTag()) {
                    //定高模式
                    data[7] = (byte) (data[7] | 2);
                } else {
                    //手动模式
                    data[7] = (byte) (data[7] | 0);
                }
                //进入视觉避障
                if (isObstacleStart) {
                    data[7] = (byte) (data[7] | 0x20);
                } else {
                    data[7] = (byte) (data[7] | 0x00);
                }

                data[7] = (byte) (data[7] | obstacleValue << 6);

                // Bytes 8 to 17 are always 0.
                data[8] = 0;
                data[9] = 0;
                data[10] = 0;
                data[11] = 0;

                data[12] = 0;
                data[13] = 0;
                data[14] = 0;
                data[15] = 0;

                data[16] = 0;
                data[17] = 0;

                // Byte 18 is the XOR of bytes 2 onward; bytes 18 and 19 are still 0 then, so it
                // covers bytes 2 to 17.
                byte result = 0;
                for (int i = 2; i < data.length; i++) {
                    result = (byte) (result ^ (data[i] & 0xff));
                }
                data[18] = result;
                data[19] = (byte) 153;
                MyApplication.getInstance().writeUDPCmd(data);
                // cancel interrupts this sleep; the exception is printed and the loop then ends on
                // isRun.
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Clearing isRun and interrupting together ends the loop within one pass, even mid-sleep.
         */
        public void cancel() {
            isRun = false;
            interrupt();
        }

        public boolean getRun() {
            return isRun;
        }
    }

    /**
     * Sends the 8-byte control packet every 25 ms for models not listed in openSendThread.
     */
    private class SendThread extends Thread {
        private boolean isRun = true;

        @Override
        public void run() {
            while (isRun) {
                byte[] data = new byte[8];

                // Fixed byte 102 starts the packet and 153 ends it.
                data[0] = 102;
                // Byte 1 is right stick X. trackFlyTv's visibility, not isGuijiMode, selects the
                // source here, and its value is doubled, so a 0..127 range becomes 0..254.
                if (ViewUtils.isVisible(trackFlyTv)) {
                    data[1] = (byte) getRockerValue(trackFlyTv.getXV() * 2);
                } else {
                    data[1] = (byte) getRockerValue(rockerRight.getXV());
                }

                // Byte 2 is right stick Y; when flying a track with the stick at 127 it is the
                // tracker's distance doubled, e.g. 60 gives 120.
                if (sendTrackData && rockerRight.getYV() == 127) {
                    data[2] = (byte) ((trackCalculationThread == null ? 127 : trackCalculationThread.getDistance()) * 2);
                } else {
                    if (ViewUtils.isVisible(trackFlyTv)) {
                        data[2] = (byte) getRockerValue(trackFlyTv.getYV() * 2);
                    } else {
                        data[2] = (byte) getRockerValue(rockerRight.getYV());
                    }
                }

                // Byte 3 is left stick Y; when flying a track with the stick at 127 it is (127 -
                // vertical) * 2, e.g. vertical 20 gives 214.
                if (sendTrackData && rockerLeft.getYV() == 127) {
                    data[3] = (byte) (trackCalculationThread == null ? 127 : (127 - trackCalculationThread.getVertical()) * 2);
                } else {
                    data[3] = (byte) getRockerValue(rockerLeft.getYV());
                }

                data[4] = (byte) getRockerValue(rockerLeft.getXV());

                // Same roll trigger as the 20-byte loop, applied to bytes 1 and 2; 11 packets take
                // about 275 ms at 25 ms each.
                if (64 < DataUtils.toInt(data[1]) && DataUtils.toInt(data[1]) < 192
                        && 64 < DataUtils.toInt(data[2])
                        && DataUtils.toInt(data[2]) < 192) {

                } else if ((boolean) rollBtn.getTag()) {
                    sendRoll = true;
                }

                if (sendRoll) {
                    m360RollValue = 1;
                    m360RollValueCount++;
                    if (m360RollValueCount > 10) {
                        myHandler.sendEmptyMessage(NOTIFY_TO_360_ROLL_CLEAN);
                        sendRoll = false;
                    }
                } else {
                    m360RollValue = 0;
                    m360RollValueCount = 0;
                }

                // Byte 5 flags: bit 0 take-off, 1 land, 2 stop, 3 roll, 4 headless, 6 always set,
                // 7 calibrate.
                data[5] |= mToFlyValue;
                data[5] |= mToLandValue << 1;
                data[5] |= mStopValue << 2;
                data[5] |= m360RollValue << 3;
                data[5] |= mNoHeadValue << 4;
                data[5] |= 1 << 6;       //固定模式
                data[5] |= mCalibrationValue << 7;

                //add trim
                data[1] = (byte) addTrim(data[1], trimRight.getPosition());
                // Trims go on after the roll check, so it saw untrimmed values: right trim on byte
                // 1 just above, side trim on byte 2 here.
                data[2] = (byte) addTrim(data[2], trimSide.getPosition());
                // Yaw trim on byte 4 comes from the tracker while flying a track, or 16 (no trim)
                // if it is gone.
                if (sendTrackData) {
                    data[4] = (byte) addTrim(data[4], trackCalculationThread == null ? 16 : trackCalculationThread.getRotateTrim());
                } else {
                    data[4] = (byte) addTrim(data[4], trimLeft.getPosition());
                }

                // Byte 6 is the XOR of bytes 1 to 5.
                data[6] = (byte) ((data[1] ^ data[2] ^ data[3] ^ data[4] ^ data[5]) & 0xff);
                data[7] = (byte) 153;
                MyApplication.getInstance().writeUDPCmd(data);
                try {
                    // cancel interrupts this sleep, as in the 20-byte loop, and the loop then ends
                    // on isRun.
                    Thread.sleep(25);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void cancel() {
            isRun = false;
            interrupt();
        }

        public boolean getRun() {
            return isRun;
        }
    }
}
