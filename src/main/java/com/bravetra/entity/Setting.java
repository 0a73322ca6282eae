/*
 * Holds the album library's configuration in static fields that the photo and video screens read
 * directly, such as the save directory, grid column counts, empty-state icons, locale and player
 * activity classes. Each setter on the instance writes one static field and returns the same
 * instance, so calls can be chained after getInstance(). The instance itself carries no data, and
 * every value lives on the class. A change is seen by any later reader, but a reader that copied a
 * value earlier keeps the old one.
 */
package com.bravetra.entity;

import android.graphics.Color;

import com.bravetra.R;

import java.util.Locale;

public class Setting {

    /**
     * 文件保存路径
     */
    public static String savePath;

    /**
     * 是否显示远程相册 默认false
     */
    public static boolean showRemoteAlbum = false;

    /**
     * 照片和视频界面显示的列数
     */
    public static int spanCountPhoto = 7;
    public static int spanCountVideo = 5;

    /**
     * 空提示界面的图标id
     */
    public static int emptyResidVideo = R.drawable.img_media_empty;
    public static int emptyResidPhoto = R.drawable.img_media_empty;

    /**
     * 是否显示图片名称
     */
    public static boolean showImageName = false;

    /**
     * 是否九宫格显示视频
     */
    @Deprecated
    public static boolean gridVideo = true;

    /**
     * 语言包类型
     */
    public static Locale locale;

    /**
     * rtsp 播放界面 用户自己设定
     */
    public static Class rtspPlayActivity;
    public static Class mp4PlayActivity;
    public static Class mjMp4PlayActivity;
    public static Class h264PlayActivity;

    /**
     * 设置dialog加载时间的颜色
     */
    public static int dateColor = Color.WHITE;

    /**
     * Created lazily by getInstance() and holds no data of its own.
     */
    public static Setting mSetting;

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static Setting getInstance() {
        if (mSetting == null) {
            mSetting = new Setting();
        }
        return mSetting;
    }

    // 路径
    public Setting savePath(String savePath) {
        Setting.savePath = savePath;
        return this;
    }

    // 语言设置
    public Setting locale(Locale locale) {
        Setting.locale = locale;
        return this;
    }

    // 使用非第三方的播放器
    public Setting rtsp(Class rtspPlayActivity) {
        Setting.rtspPlayActivity = rtspPlayActivity;
        return this;
    }

    /**
     * 使用非第三方的默认播放器
     */
    public Setting mp4(Class mp4PlayActivity) {
        Setting.mp4PlayActivity = mp4PlayActivity;
        return this;
    }

    /**
     * 使用非第三方的默认播放器
     */
    public Setting mj(Class mjMp4PlayActivity) {
        Setting.mjMp4PlayActivity = mjMp4PlayActivity;
        return this;
    }

    /**
     * 使用非第三方的默认播放器
     */
    public Setting h264(Class h264PlayActivity) {
        Setting.h264PlayActivity = h264PlayActivity;
        return this;
    }

    // 是否显示图片名称
    public Setting showImageName(boolean showImageName) {
        Setting.showImageName = showImageName;
        return this;
    }

    // 是否九宫格显示视频
    @Deprecated
    public Setting gridVideo(boolean gridVideo) {
        Setting.gridVideo = gridVideo;
        return this;
    }

    // 是否显示远程相册
    public Setting showRemoteAlbum(boolean showRemoteAlbum) {
        Setting.showRemoteAlbum = showRemoteAlbum;
        return this;
    }

    // 设置视频每行显示的列数
    public Setting spanCountVideo(int spanCount) {
        Setting.spanCountVideo = spanCount;
        return this;
    }

    // 设置照片每行显示的列数
    public Setting spanCountPhoto(int spanCount) {
        Setting.spanCountPhoto = spanCount;
        return this;
    }

    // 空提示界面的图标id
    public Setting emptyResidVideo(int emptyResId) {
        Setting.emptyResidVideo = emptyResId;
        return this;
    }

    // 空提示界面的图标id
    public Setting emptyResidPhoto(int emptyResId) {
        Setting.emptyResidPhoto = emptyResId;
        return this;
    }

    // 设置dialog加载时间的颜色
    public Setting dateColor(int dateColor) {
        Setting.dateColor = dateColor;
        return this;
    }
}
