package com.fh.lib;

import com.valdelix.baselibrary.model.ScreenScaleType;

/**
 * Stand-in for PlayInfo of the drone camera's video SDK (com.fh.lib, a native vendor library): the
 * identity and stream state of the connected device. The identity is a set of settings (system
 * properties fh.*, plain defaults) that FHSDK.createPlayHandle reads when it connects; until then
 * the strings are empty and the numbers 0.
 */
public class PlayInfo {

    public enum DeviceType {
        UDP_720, UDP_1080, UDP_4K, I_1080, HZ_5G_1080_1, HI2K, HI25K, HI4K, MJ_VGA, VS_VGA,
        VGA2, VGA2_872ET_320_320, VGA2_872AT_640_640, FH8856_8812cu_4000_1280,
        Mr100_ssv6x5x_2048_2048, Mr100_ssv6x5x_4000_2048, Mr100_ssv6x5x_4000_1920, Mr100_ssv6x5x_4000_1280,
        Mr100_8801_2048_2048, Mr100_8801_4000_2048, Mr100_8801_4000_1920, Mr100_8801_4000_1280
    }

    public enum DeviceId {
        _872_720(20), _872_DOUBLE_CAMERA(21), _8626_5G_8801_8603_1080P(56);

        private final int id;

        DeviceId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /** Address of the device (video, control link and photo port 8888). */
    public static String targetIpAddr = System.getProperty("fh.targetIpAddr", "127.0.0.1");
    /** Code the device reports, as DroneEnum.valueByString takes it. */
    public static String droneCode = "";
    public static String firmwareVer = "";
    public static String firVersion = "";
    public static int deviceId;
    public static DeviceType deviceType;
    public static int udpDevType;
    public static int streamMode;
    public static int transMode;
    public static int doubleCameraType;
    public static int pixelId;
    public static int frameWidth;
    public static int frameHeight;
    public static int frameRate;
    /** 0 software decoding, 1 hardware; chosen by the app. */
    public static int decodeType;
    public static boolean mirror;
    public static ScreenScaleType screenScaleType;

    /** Reads the device's identity from the settings. */
    static void load() {
        droneCode = System.getProperty("fh.droneCode", "drone1");
        firmwareVer = System.getProperty("fh.firmwareVer", "V1.0.0");
        firVersion = System.getProperty("fh.firVersion", firmwareVer);
        deviceId = Integer.getInteger("fh.deviceId", 0);
        deviceType = DeviceType.valueOf(System.getProperty("fh.deviceType", "UDP_720"));
        udpDevType = Integer.getInteger("fh.udpDevType", 1);
        streamMode = Integer.getInteger("fh.streamMode", 0);
        transMode = Integer.getInteger("fh.transMode", 0);
        doubleCameraType = Integer.getInteger("fh.doubleCameraType", 0);
        pixelId = Integer.getInteger("fh.pixelId", 0);
        frameWidth = Integer.getInteger("fh.frameWidth", 1280);
        frameHeight = Integer.getInteger("fh.frameHeight", 720);
        frameRate = Integer.getInteger("fh.frameRate", 25);
    }

    /** The VGA family (the 872 modules among them). */
    public static boolean isVGA() {
        return deviceType != null && deviceType.name().contains("VGA");
    }

    public static boolean isMr100() {
        return deviceType != null && deviceType.name().startsWith("Mr100");
    }
}
