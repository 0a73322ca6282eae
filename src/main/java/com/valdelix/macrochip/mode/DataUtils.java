/*
 * Static helpers for device byte packets: they forward key and video notifications to an
 * AnalysisListener, convert between signed bytes, ints, floats and little-endian shorts, and check
 * an XOR checksum.
 */
package com.valdelix.macrochip.mode;

import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.model.SwitchType;

public class DataUtils {

    /**
     * The holder delays creating the instance until getInstance first runs. Every method here is
     * static, so the instance carries no state.
     */
    private static class SingleHolder {
        private static DataUtils instance = new DataUtils();
    }

    public static DataUtils getInstance() {
        return SingleHolder.instance;
    }


    /**
     * 返回按键功能： 低第一个字节 高第二个字节
     */
    public static void flyControl(AnalysisListener listener, byte[] data) {
        if (listener == null) return;
        // Passes bytes 1 and 2 under code 215, so data needs at least three bytes.
        listener.data(215, new byte[]{data[1], data[2]});
    }

    /**
     * Static, so every caller of poVideo shares this one state.
     */
    private static int lastVideoState;

    //响应客户端的一键视频功能的打开和关闭命令
    public static void poVideo(AnalysisListener listener, byte[] data) {
        if (listener == null) return;
        // Reports NOTIFY_REMOTE_PHOTO only on a change from 2 to 0, and NOTIFY_REMOTE_RECORD only
        // from 4 to 0.
        if (lastVideoState == 2 && data[4] == 0x00)
            listener.data(SwitchType.NOTIFY_REMOTE_PHOTO, new byte[]{data[4]});
        if (lastVideoState == 4 && data[4] == 0x00)
            listener.data(SwitchType.NOTIFY_REMOTE_RECORD, new byte[]{data[4]});
        // Stored as a signed byte, so any value above 0x7f becomes negative; the states 2 and 4
        // compared above are unaffected.
        lastVideoState = data[4];
    }



    public static float toFloat(byte data) {
        // Reads the byte as unsigned tenths: 0xff gives 25.5 and 0x0c gives 1.2.
        return (float) toInt(data) / 10;
    }

    public static byte[] shortToByte(short data) {
        // Low byte first: 0x1234 gives {0x34, 0x12}.
        return new byte[]{(Integer.valueOf(data & 0xff).byteValue()), Integer.valueOf(((data >> 8) & 0xff)).byteValue()};
    }

    //利航校验
    public static boolean liHuangCheck(byte[] data) {
        byte xorData = 0x00;
        // XORs the bytes from index 2 up to the second-to-last one and compares the result with
        // the last byte; for example {a, b, 0x01, 0x02, 0x03} passes because 0x01 ^ 0x02 = 0x03.
        for (int i = 2; i < (data.length - 1); i++) {
            xorData ^= data[i];
        }
        return xorData == data[data.length - 1];
    }

    public static int byteToInt(byte b) {
        //Java 总是把 byte 当做有符处理；我们可以通过将其和 0xFF 进行二进制与得到它的无符值
        return b & 0xFF;
    }

    public static int toInt(byte data) {
        return data & 0x0ff;
    }
}
