/*
 * Application setup that sets configuration flags, prepares bundled assets and routes incoming
 * network packets to parsers based on their header bytes. UDP data takes the same path as TCP,
 * after the base handling. Results are kept in static fields (customerInfo, isHuiYuan) for other
 * code to read. Static helpers report device and firmware capabilities from the shared PlayInfo
 * and droneEnum state.
 */
package com.valdelix.macrochip;

import android.os.Build;
import android.os.Environment;

import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.bravetra.entity.Setting;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.DroneEnum;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.mode.CustomerInfo;
import com.valdelix.macrochip.mode.DataUtils;
import com.valdelix.macrochip.utils.AssetsUtils;
import com.valdelix.macrochip.utils.LoftrUtils;

import java.io.File;
import java.util.Locale;

public class MyApplication extends BaseApplication {

    public static CustomerInfo customerInfo;
    /**
     * Assigned in onCreate, so it stays null until the application has been created.
     */
    public static MyApplication instance;
    public static boolean isHuiYuan;
    public boolean reverseChanged = false;

    @Override
    public void onCreate() {
        // Set before super.onCreate so the base setup already sees it.
        ConfigureInfo.CAUGHT_EXCEPTION=true;
        super.onCreate();
        instance = this;
        ConfigureInfo.checkTcp = false;
        LogUtils.setShowLog(AppUtils.isDebug());
        AssetsUtils.initMusicFile(this);
        AssetsUtils.initVoiceFile(this);
        LoftrUtils.copyLoFTR();
        initAlbum();
    }

    public void createFilePath() {
        String path = Environment.getExternalStorageDirectory().getPath();
        // 文件夹名称
        File file = new File(path, getString(R.string.app_name));
        // 如果文件夹不存在，则新建文件夹
        if (!file.exists()) {
            file.mkdir();
        }
        // Ends with a slash so callers can append file names directly.
        SAVE_PATH = file.getAbsolutePath() + "/";
        FHSDK.setShotPath(FHSDK.handle, file.getAbsolutePath());
    }

    @Override
    public void onTcpReceiveData(byte[] receivedata) {
        super.onTcpReceiveData(receivedata);
        // Packets longer than 7 bytes with 0xFF, 0xFE in the first two bytes and 0x06 at index 3
        // are parsed into customerInfo.
        if (receivedata.length > 7 && receivedata[0] == (byte) 0xFF && receivedata[1] == (byte) 0xFE && receivedata[3] == (byte) 0x06) {
            customerInfo = CustomerInfo.analysis(receivedata);
        }
        // These checks are independent ifs, so one packet can hit several of them, e.g. a 10-byte
        // packet starting 102, 15 on drone18 goes to both flyControl and poVideo. isHuiYuan is
        // never reset here once it is set.
        if (receivedata.length == 10 && receivedata[0] == 102 && receivedata[1] != (byte) 0xFF) {
            isHuiYuan = true;
            DataUtils.flyControl(analysisListener, receivedata);
        }
        if (droneEnum == DroneEnum.drone18 && receivedata.length > 1 && receivedata[0] == 102 && receivedata[1] == 15) {
            DataUtils.poVideo(analysisListener, receivedata);
        }
    }

    @Override
    protected void setDecodeType() {
        super.setDecodeType();
        String manufacturer = Build.MANUFACTURER.toUpperCase(Locale.ROOT);
        // After the base default, decodeType is forced to 0 for the listed manufacturers and for
        // the three HI device types.
        if (manufacturer.contains("OPPO") || manufacturer.contains("XIAOMI") || manufacturer.contains("VIVO") || manufacturer.contains("K40")) {
            PlayInfo.decodeType = 0;
        }
        if (PlayInfo.deviceType == PlayInfo.DeviceType.HI2K ||PlayInfo.deviceType == PlayInfo.DeviceType.HI25K || PlayInfo.deviceType == PlayInfo.DeviceType.HI4K) {
            PlayInfo.decodeType = 0;
        }
    }

    @Override
    public void onUdpReceiveData(byte[] receivedata) {
        super.onUdpReceiveData(receivedata);
        // UDP data reaches the same packet dispatch as TCP.
        onTcpReceiveData(receivedata);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    protected void initAlbum() {
        Setting.getInstance().locale(Locale.getDefault()); // 多语言适配
    }

    public boolean showTrack() {
        // False both when no drone type is known yet and for no_drone.
        return droneEnum != null && droneEnum != DroneEnum.no_drone;
    }

    public static boolean isContraryDirection() {
        // True only for UDP_720 devices reporting one of the three listed firmware strings.
        return PlayInfo.deviceType == PlayInfo.DeviceType.UDP_720 &&
                ("V2.3.9".equals(PlayInfo.firmwareVer) || "V2.4.0".equals(PlayInfo.firmwareVer) || "V2.4.1".equals(PlayInfo.firmwareVer));
    }

    public static boolean isSupportHand(){
        // Every drone type except drone8 supports this, including null.
        return DroneEnum.drone8 != droneEnum;
    }
}
