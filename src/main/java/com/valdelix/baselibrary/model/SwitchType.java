/*
 * Groups int constants used as message and notification codes: NOTIFY_TYPE_UPDATE_FLY_* values
 * from 208 to 219, CB_DATA_* callback flags from 0 to 7, and NOTIFY_* codes from 2004 to 2027. The
 * class has no behaviour; whatever each number means comes from the code that sends and handles
 * it. The three groups use ranges that do not overlap.
 */
package com.valdelix.baselibrary.model;

public class SwitchType {
    //Handle
    public static final int NOTIFY_TYPE_UPDATE_FLY_SEARCH_VIDEO = 208;
    public static final int NOTIFY_TYPE_UPDATE_FLY_SEARCH_PHOTO = 209;
    /**
     * 无人机通电状态
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_SEARCH_STAUS = 210;
    /**
     * 飞控状态
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_STAUS = 211;
    /**
     * GPS
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS = 212;
    /**
     * 高度
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_HEIGHT = 213;
    /**
     * 位置
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_LOCATION = 214;
    /**
     * viso平面速度
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_PLANE_V = 215;
    /**
     * viso控制参考速度
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_CONTROL_V = 216;
    /**
     * 垂直速度
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_VERTICAL_SPEED = 217;
    /**
     * 水平速度
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_LEVEL_SPEED = 218;
    /**
     * 机头角度
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_HEAD_ANGLE = 219;

    //callback flag
    public static final int CB_DATA_SAVE_PHOTO = 0;
    /**
     * The callback flags continue from CB_DATA_SAVE_PHOTO = 0 in steps of one up to 7.
     */
    public static final int CB_DATA_SAVE_PHOTO_FAIL = 1;
    public static final int CB_DATA_STREAM_INFO = 2;
    public static final int CB_DATA_PTS = 3;
    public static final int CB_DATA_REQUEST_I = 4;
    public static final int CB_DATA_HIDE_BACKGROUND = 5;
    public static final int CB_DATA_UPDATE_FLY_INFO = 6;
    public static final int CB_DATA_STREAM_KBPS_INFO = 7;

    /**
     * Notification codes in the 2004 to 2027 range; new ones should continue past 2027 to avoid
     * collisions.
     */
    public static final int NOTIFY_HIDE_BG = 2004;
    public static final int NOTIFY_TO_FLY = 2005;
    public static final int NOTIFY_TO_LAND = 2006;
    public static final int NOTIFY_TO_STOP = 2007;
    public static final int NOTIFY_REMOTE_PHOTO = 2008;
    public static final int NOTIFY_REMOTE_RECORD = 2009;
    public static final int NOTIFY_REMOTE_RECORD_START = 2010;
    public static final int NOTIFY_REMOTE_RECORD_STOP = 2011;
    public static final int NOTIFY_HIDE_CONTENT_VIEW = 2012;
    public static final int NOTIFY_CALIBRATION = 2013;
    public static final int NOTIFY_TO_WUTOU = 2014;
    /**
     * NOTIFY_UNLOCK (2026) and NOTIFY_TO_REVESER (2027) sit out of numeric order here; sorted,
     * every code from 2004 to 2027 appears exactly once across these 24 constants.
     */
    public static final int NOTIFY_UNLOCK = 2026;
    public static final int NOTIFY_WIFI_CONNECTED = 2015;
    public static final int NOTIFY_TO_REVESER = 2027;
    public static final int NOTIFY_WIFI_DISCONNECTED = 2016;
    public static final int NOTIFY_GO_HOME = 2017;
    public static final int NOTIFY_TF_EXIST_CARD = 2018;
    public static final int NOTIFY_TF_NO_CARD = 2019;
    public static final int NOTIFY_TF_FORMAT_BEGIN = 2020;
    public static final int NOTIFY_TF_FORMAT_FINISHED = 2021;
    public static final int NOTIFY_TF_FORMAT_FAIL = 2022;
    public static final int NOTIFY_TF_NEED_PLUG = 2023;
    public static final int NOTIFY_TF_FORMAT = 2024;
    /**
     * The declared codes run 2004 to 2025 in order apart from the two interleaved above.
     */
    public static final int NOTIFY_TCP_RECONNECT = 2025;

}
