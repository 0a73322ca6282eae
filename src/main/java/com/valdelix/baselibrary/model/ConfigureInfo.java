/*
 * Holds app-wide settings as mutable static fields that other classes read directly, for example
 * SUB_CAMERA_SCALE in PicturePixelHelper.sizeOf and exitAppDelayed in ActivityLifecycleListener.
 * Fields without an initializer start at 0, false or null.
 */
package com.valdelix.baselibrary.model;

import com.valdelix.baselibrary.connect.image.RemoteImageHelper;

import java.util.Locale;

public class ConfigureInfo {
    @Deprecated
    public static String version = "1.4.5";//应用版本号
    public static Locale locale = Locale.getDefault();//默认是当前系统语言
    public static int LOG_SAVE_TYPE = 0;//0为txt  1为xlsx
    public static boolean LOG_SHOW_DELETE_ALL = true;//日志是否显示全部清除
    public static boolean LOG_SHOW_PASSWORD = false;//备份是否显示密码

    public static boolean CAUGHT_EXCEPTION = true;//是否全局捕获异常

    public static boolean ORIGINAL_FILTER = true;//VC是否开启原厂滤镜

    public static boolean checkTcp = true;//是否验证tcp断开连接

    /**
     * Used as the millisecond delay before EXIT_APP is posted once the last activity stops.
     */
    public static int exitAppDelayed;//APP超时退出

    public static boolean mj720p;//是否720P降码

    public static boolean SUB_CAMERA_SCALE = true;//副摄是否开启缩放

    public static RemoteImageHelper.SaveType IMAGE_SAVE_TYPE = RemoteImageHelper.SaveType.LOCAL_REMOTE_ORIGINAL;

    public static boolean NETWORK_TRANSPORT_CONTROL = false;//是否支持网口传控模式

    public static String EXIF_MODEL;//机型

    public static String EXIF_MAKE;//厂商

}
