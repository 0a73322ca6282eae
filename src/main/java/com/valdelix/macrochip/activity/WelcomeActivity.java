/*
 * Welcome screen that leads to the control, help and settings screens and starts short bursts of
 * UDP calibration commands. A self-rescheduling Handler polls every 500 ms to show
 * PlayInfo.firmwareVer. On the first reading it may start a one-off check burst for drone23, or
 * set MyApplication.isHuiYuan for firmware containing 4.0.3 on device 54. That flag and the drone
 * model decide which of two sender threads the calibration button starts. The isCali flag, raised
 * on the tap and cleared after one second, changes what each thread sends. onStop cancels the
 * threads and onDestroy clears the Handler queue.
 */
package com.valdelix.macrochip.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fh.lib.PlayInfo;
import com.jakewharton.rxbinding2.view.RxView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.model.DroneEnum;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.MyApplication;
import com.valdelix.macrochip.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * @desc 欢迎页面
 */
public class WelcomeActivity extends BaseActivity {


    // 数据发送线程
    private SendThread mSendThread;
    /**
     * Holds the most recent calibration thread of each kind, so onStop can cancel it.
     */
    private SendHuiYuanThread mSendHuiYuanThread;
    @BindView(R.id.button_start)
    CustomButton startBtn;
    @BindView(R.id.button_help)
    CustomButton helpBtn;
    @BindView(R.id.button_set)
    CustomButton setBtn;


    // 图传校正按钮
    @BindView(R.id.button_cali)
    CustomButton caliBtn;

    @BindView(R.id.version_tv)
    TextView versionTv;

    // 连续点击版本号打开日志列表
    private long versionTvClickTime;
    /**
     * Tap counter for the version text; together with versionTvClickTime it detects a chain of
     * quick taps that opens LogListActivity.
     */
    private int versionTvClickCount;

    // 是否正在校正
    private boolean isCali = false;

    // 会员校验是否已经发送过
    private boolean isFirst = false;

    @SuppressLint({"CheckResult", "HandlerLeak"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setFullscreen();
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);

        // Starts the firmware version polling loop after 200 ms; message 1701 keeps rescheduling
        // itself from then on.
        myHandler.sendEmptyMessageDelayed(1701, 200);

        // 根据系统语言加载不同的背景
        String sysLang = Locale.getDefault().getLanguage();

        if (sysLang.contains("")) {
            startBtn.setBackgroundResource(R.drawable.ic_start);
            helpBtn.setBackgroundResource(R.drawable.ic_help);
            setBtn.setBackgroundResource(R.drawable.ic_set_up);
            caliBtn.setBackgroundResource(R.drawable.ic_calibration);
        } else if (sysLang.contains("")) {
            startBtn.setBackgroundResource(R.drawable.ic_start_ja);
            helpBtn.setBackgroundResource(R.drawable.ic_help_ja);
            setBtn.setBackgroundResource(R.drawable.ic_set_up_ja);
            caliBtn.setBackgroundResource(R.drawable.ic_calibration_ja);
        } else {
            startBtn.setBackgroundResource(R.drawable.ic_start_en);
            helpBtn.setBackgroundResource(R.drawable.ic_help_en);
            setBtn.setBackgroundResource(R.drawable.ic_set_up_en);
            caliBtn.setBackgroundResource(R.drawable.ic_calibration_en);
        }

        // The start button is not in the @OnClick list, so its taps arrive here instead.
        // throttleFirst passes the first tap and drops any others within the next 3 seconds before
        // calling onClick.
        RxView.clicks(startBtn).throttleFirst(3, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                onClick(startBtn);
            }
        });

        // The start button is switched off on entry and switched back on by message 1702 after
        // 2500 ms.
        ViewUtils.setEnabledByAlpha(startBtn, false);
        myHandler.sendEmptyMessageDelayed(1702, 2500);
    }

    /**
     * Created at field initialisation, so it already exists when onCreate posts the first
     * messages. It is built on the main thread and handles messages there, so it can touch views
     * directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                // 460 ends the calibration window one second after the tap, which switches running
                // sender threads to their non-calibration command.
                case 460:
                    isCali = false;
                    break;
                // Message 1701 reposts itself every 500 ms until onDestroy removes it, whether or
                // not a version was found.
                case 1701:
                    // 显示小飞机固件版本(未连接则不显示)
                    if (versionTv != null) {
                        // The text is reset on every tick before appending, so repeated polling
                        // does not pile up copies of the version line. With no version yet, the
                        // view stays empty.
                        versionTv.setText("");

                        if (PlayInfo.firmwareVer != null
                                && !PlayInfo.firmwareVer.isEmpty()) {
                            versionTv
                                    .append("\nfirmware ver: " + PlayInfo.firmwareVer);

                            // 小飞机23 首次读到固件版本时发送会员校验
                            if ((MyApplication.droneEnum == DroneEnum.drone23) && (!isFirst)) {
                                // isFirst makes the check burst start only once per activity
                                // instance, even though this branch runs every 500 ms.
                                isFirst = true;
                                new SendHuiYuanCheckThread().start();
                            }

                            // 固件4.0.3 且设备ID为54 时按会员协议处理
                            if (PlayInfo.firmwareVer.contains("4.0.3") && (PlayInfo.deviceId == 54)) {
                                // Sets a global flag that is never cleared here; once true, it
                                // routes later calibration taps to SendHuiYuanThread.
                                MyApplication.isHuiYuan = true;
                            }
                        }
                    }

                    // 循环
                    myHandler.sendEmptyMessageDelayed(1701, 500);
                    break;
                case 1702:
                    ViewUtils.setEnabledByAlpha(startBtn, true);
                    break;
            }
        }
    };

    /**
     * button_start is handled by this same method, but it is reached through the RxView
     * subscription in onCreate.
     */
    @OnClick({R.id.button_help, R.id.version_tv, R.id.button_set, R.id.button_cali})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_start:
                new RxPermissions(this)
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                // RxPermissions' request emits true only when all three
                                // permissions are granted; the app's file path is created before
                                // ControlActivity opens.
                                if (granted) {
                                    MyApplication.getInstance().createFilePath();
                                    startActivity(ControlActivity.class);
                                } else {
                                    Toast.makeText(getContext(), "Error! Please open permissions", Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                LogUtils.e(e);
                                Toast.makeText(getContext(), "Error! Please open permissions", Toast.LENGTH_LONG).show();
                            }
                        });
                break;
            case R.id.button_help:
                startActivity(HelpImagePageActivity.class);
                break;
            case R.id.button_set:
                startActivity(SettingActivity.class);
                break;
            // Customer models 16 and 17, the isHuiYuan flag, or any of the listed drone models
            // select the 8-send SendHuiYuanThread, and all others get the 20-send SendThread.
            // isCali is then raised, and message 460 lowers it 1000 ms later.
            case R.id.button_cali: {
                // 开线程 持续发送校正
                // 之前的协议需判定
                if ((MyApplication.customerInfo != null && MyApplication.customerInfo.getModel() == 16) ||
                        (MyApplication.customerInfo != null && MyApplication.customerInfo.getModel() == 17) ||
                        MyApplication.isHuiYuan ||
                        (MyApplication.droneEnum == DroneEnum.drone18) ||
                        (MyApplication.droneEnum == DroneEnum.drone20) ||
                        (MyApplication.droneEnum == DroneEnum.drone21) ||
                        (MyApplication.droneEnum == DroneEnum.drone23) ||
                        (MyApplication.droneEnum == DroneEnum.drone24) ||
                        (MyApplication.droneEnum == DroneEnum.drone26) ||
                        (MyApplication.droneEnum == DroneEnum.drone27) ||
                        (MyApplication.droneEnum == DroneEnum.drone30) ||
                        (MyApplication.droneEnum == DroneEnum.drone31) ||
                        (MyApplication.droneEnum == DroneEnum.drone34) ||
                        (MyApplication.droneEnum == DroneEnum.drone43)) {
                    mSendHuiYuanThread = new SendHuiYuanThread();
                    mSendHuiYuanThread.start();
                } else {
                    mSendThread = new SendThread();
                    mSendThread.start();
                }

                // 开始校正
                isCali = true;
                // 1秒后恢复
                myHandler.sendEmptyMessageDelayed(460, 1000);
                break;
            }
            case R.id.version_tv:
                // 500ms 内连续点击 5 次打开日志列表
                long currentTime = System.currentTimeMillis();
                // Counts taps whose gap to the previous tap is under 500 ms. For example, taps at
                // 0, 300, 600, 900 and 1200 ms give counts 1 to 5 and open the log list, while a
                // 600 ms pause restarts the count at 1.
                if (currentTime - versionTvClickTime < 500) {
                    versionTvClickCount++;
                    if (versionTvClickCount >= 5) {
                        versionTvClickCount = 0;
                        startActivity(LogListActivity.class);
                    }
                } else {
                    // the first tap of a series counts as one
                    versionTvClickCount = 1;
                }
                // Updated on every tap, so the 500 ms limit applies between consecutive taps, not
                // to the whole series.
                versionTvClickTime = currentTime;
                break;
        }
    }

    /**
     * 开启发送线程
     */
    private class SendThread extends Thread {
        /**
         * volatile because cancel() writes it from the main thread while run() reads it on this
         * thread.
         */
        private volatile boolean isRun;

        public SendThread() {
            this.isRun = true;
        }

        @Override
        public void run() {

            int sendCount = 0;
            // The post-increment tests before counting up, so the body runs with sendCount 1 to
            // 20. Each send is followed by a 50 ms sleep, about one second in total.
            while (isRun && sendCount++ < 20) {
                // 校准发送
                if (isCali) {

                    // isCali is read on every pass. During calibration, sends 1 to 6, 7 to 14 and
                    // 15 to 20 each use their own command; after message 460 clears the flag, the
                    // remaining sends take the else branch.
                    if (sendCount < 7) {
                        MyApplication.getInstance().writeUDPCmd(new byte[]{});
                    } else if (sendCount >= 7 && sendCount <= 14) {
                        MyApplication.getInstance().writeUDPCmd(new byte[]{});
                    } else {
                        MyApplication.getInstance().writeUDPCmd(new byte[]{});
                    }
                } else {

                    MyApplication.getInstance().writeUDPCmd(new byte[]{});

                }

                // cancel() interrupts the thread, so sleep throws here. The exception is only
                // printed, and the loop ends on the next isRun check.
                try {
                    sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        public void cancel() {
            this.isRun = false;
            this.interrupt();
        }

        public boolean getRun() {
            return isRun;
        }
    }

    /**
     * 会员校验线程
     */
    private class SendHuiYuanCheckThread extends Thread {
        private boolean isRun;

        public SendHuiYuanCheckThread() {
            this.isRun = true;
        }

        @Override
        public void run() {

            int aaa = 0;
            // Sends 12 commands 50 ms apart, about 600 ms in total.
            while (aaa++ < 12) {

                MyApplication.getInstance().writeUDPCmd(new byte[]{});

                try {
                    sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        public void cancel() {
            this.isRun = false;
            this.interrupt();
        }

        public boolean getRun() {
            return isRun;
        }
    }

    /**
     * 小飞机会员解密线程
     */
    private class SendHuiYuanThread extends Thread {
        private volatile boolean isRun;

        public SendHuiYuanThread() {
            this.isRun = true;
        }

        @Override
        public void run() {

            int aaa = 0;
            // aaa runs 1 to 8, so with isCali set the first six sends use the first command and
            // sends 7 and 8 use the second; the whole burst takes about 400 ms.
            while (isRun && aaa++ < 8) {
                // 校准发送
                if (isCali) {
                    if (aaa < 7) {
                        MyApplication.getInstance().writeUDPCmd(new byte[]{});
                    } else if (aaa >= 7 && aaa <= 14) {
                        MyApplication.getInstance().writeUDPCmd(new byte[]{});
                    } else {
                        MyApplication.getInstance().writeUDPCmd(new byte[]{});
                    }
                } else {

                    MyApplication.getInstance().writeUDPCmd(new byte[]{});

                }

                try {
                    sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        public void cancel() {
            this.isRun = false;
            this.interrupt();
        }

        public boolean getRun() {
            return isRun;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the screen cancels any calibration thread still running and drops the
        // reference.
        if (mSendThread != null) {
            this.mSendThread.cancel();
            mSendThread = null;
        }

        if (mSendHuiYuanThread != null) {
            this.mSendHuiYuanThread.cancel();
            mSendHuiYuanThread = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending message ends the 1701 loop and drops any pending 460 or 1702
        // message, which would otherwise keep running after the activity is gone.
        myHandler.removeCallbacksAndMessages(null);
    }

}
