/*
 * Declares the static native entry points of the detector-lib library, which is loaded when the
 * class is first initialised: hand-gesture detection, person tracking on YUV or JPEG frames,
 * obstacle detection and image stitching. The gesture and obstacle detectors each have an init
 * call that must come before detection and a release call that frees them. The tracking calls take
 * caller-supplied int arrays for the target rectangle and the view size. handConvert turns a
 * gesture code into a display label.
 */
package com.valdelix.macrochip.sdk;

import android.content.res.AssetManager;

public class JNIManage {
    /**
     * 手传入RGB数据，init后可一直调用
     *
     * @param w    RGB图片宽
     * @param h    RGB图片高
     * @param data RGB数据
     * @return
     * -1 = 找不到手 0 = 录像 1 = 拍照 2 = 向上 3 = 向下 4 = 向左 5 = 向右
     */
    public native static int NCHandDetector(int w, int h, byte[] data);

    /**
     * jpg图片输入
     *
     * @return
     * -1 = 找不到手 0 = 录像 1 = 拍照 2 = 向上 3 = 向下 4 = 向左 5 = 向右
     */
    public native static int NCHandDetectorByJpeg(byte[] data);

    /**
     * 初始化识别器
     *
     * @param mgr 要传入mgr.assets
     */
    public native static boolean NCHandInit(AssetManager mgr);

    /**
     * 关闭释放识别器,释放内存
     */
    public native static void NCHandRelease();

    /**
     * PC端图像测试（带follow转向、前后、高度提示）
     */
    public native static void testImage(String jImageText, int w, int h, int[] viewScaleSize, boolean bUseFollowMessage, int[] viewScaleOffset);

    /**
     * test - hand
     */
    public native static int detectorHandByPath(String absolutePath);

    /**
     * @param totalPath        拼接照片数组
     * @param outputAbsolutePath 输出的全景图路径
     */
    public native static int stitchImage(String[] totalPath, String outputAbsolutePath);


    /**
     * 全局模板匹配识别人物
     *
     * @param yuvData      帧数据
     * @param yuvW         帧宽
     * @param yuvH         帧高
     * @param viewScaleSize 预览窗口大小，用于数据传给无人机
     * @param rect         预览窗口中人物坐标大小，用于UI绘制
     */
    public native static void checkPeople(byte[] yuvData, int yuvW, int yuvH, int[] viewScaleSize, int[] rect);

    /**
     * 根据UI绘制的实际坐标大小，转换为预览窗口对应坐标大小（数据传给无人机用）
     *
     * @return 转换倍数：相当于预览窗口尺寸/传递给无人机尺寸
     */
    public native static float getCurrentScaleFactor();

    public native static void convertYuvToARGB(byte[] yuvData, int yuvW, int yuvH, int[] argbData);

    public native static void checkPeopleByImage(String imagePath, int[] rect, int[] viewScaleSize);

    public native static void cancelFollow();

    /**
     * TrackThread treats a true return as target lost, and passes isRestart as true after a new
     * target rectangle has been set.
     */
    public native static boolean setYUVData(byte[] yuvData, int yuvW, int yuvH, int[] rect, boolean isRestart, int[] viewScaleSize);

    public native static boolean setJpegData(byte[] jpegData, int[] rect, boolean isRestart, int[] viewScaleSize);

    public native static float getLoseValue();

    /**
     * VisionObstacleSubscribe calls this once at construction, with fps 4 and a crop ratio chosen
     * per drone model, before any obstacle or obstacleByJpeg call.
     */
    public native static void obstacleInit(int fps, double threshold, double backward_threshold, int forward_max,
                                           int backward_max, double crop_ratio, String modelPath);

    /**
     * VisionObstacleSubscribe ignores a result of -1, maps 1 to true and maps any other value to
     * false.
     */
    public native static int obstacle(int w, int h, byte[] data);

    public native static int obstacleByJpeg(byte[] jpegData);

    public native static void obstacleRelease();

    public native static String stringFromJNI();

    static {
        // Runs once at class initialisation, so the library is loaded before any native method
        // here can be invoked.
        try {
            System.loadLibrary("detector-lib");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values outside -3 to 5 keep the initial placeholder label, since the default branch assigns
     * nothing.
     */
    public static String handConvert(int code) {
        String result = "-未知-";
        switch (code) {
            case -3:
                result = "手势结果错误";
                break;
            case -2:
                result = "找不到脸";
                break;
            case -1:
                result = "找不到手";
                break;
            case 0:
                result = "录像";
                break;
            case 1:
                result = "拍照";
                break;
            case 2:
                result = "向上";
                break;
            case 3:
                result = "向下";
                break;
            case 4:
                result = "向左";
                break;
            case 5:
                result = "向右";
                break;
            default:
        }
        return result;
    }

}
