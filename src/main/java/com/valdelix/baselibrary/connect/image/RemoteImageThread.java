/*
 * Fetches a captured image from the device and hands it, or a fallback local screenshot, to a
 * listener. A caller sets the save path, screenshot and listener, then calls start, which runs run
 * on a new thread. run picks a save type, then either sends a request over TCP port 8888 and
 * streams a framed image back, or just reports the screenshot. USB callers instead feed chunks to
 * readUsbRemoteImage. Both readers build one image across chunks in imageByte, nowLength and
 * sumLength, and each failure path reports onScreenshots and then calls close, which resets that
 * state.
 */
package com.valdelix.baselibrary.connect.image;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.listeners.onRemotePicturesListener;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.NetworkTransportControl;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class RemoteImageThread implements Runnable {

    private Socket mSocket;
    private Bitmap mScreenshotsBitmap;
    private String mSavePath;
    private onRemotePicturesListener onRemotePicturesListener;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Sized to the announced length and filled in arrival order; null when no image is in
     * progress.
     */
    private byte[] imageByte;
    /**
     * An image is complete when nowLength, the bytes stored so far, equals this announced total.
     */
    private int sumLength;
    private int nowLength;
    /**
     * In milliseconds: the connect timeout bounds the connection attempt, and readTimeout bounds
     * each blocking read once connectSocket sets it on the socket.
     */
    private int connectTimeout = 3_000;
    private int readTimeout = 6_000;
    private long connectTime, readTime;

    public RemoteImageThread(){
        init();
    }

    public void start() {
        new Thread(this, getClass().getSimpleName()).start();
    }

    /**
     * Called once from the constructor; raises the read timeout from 6 to 10 seconds for the
     * listed device types and ids.
     */
    public void init(){
        //这些机型取图超时时间10s
        if (PlayInfo.deviceType == PlayInfo.DeviceType.FH8856_8812cu_4000_1280
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_4000_2048
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_4000_1920
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_4000_1280
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_4000_2048
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_4000_1920
                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_4000_1280
                || PlayInfo.deviceId == 3
                || PlayInfo.deviceId == 6
                || PlayInfo.deviceId == 10
                || PlayInfo.deviceId == 17
        ) {
            readTimeout = 10_000;
        }
    }

    /**
     * Writes exactly one request. remote17 is sent when either EXIF make or model is set, and
     * isOriginal is then ignored. remote16 is sent for firmware V3.6.1 on UDP_1080; otherwise
     * remote(isOriginal) is sent. On IOException the screenshot is reported and close leaves
     * mSocket null, which later steps read as failure.
     */
    private void connectSocket(boolean isOriginal) {
        try {
            mSocket = NetworkTransportControl.getInstance()
                    .createWifiSocket(PlayInfo.targetIpAddr, 8888,
                            connectTimeout);
            connectTime = System.currentTimeMillis();
            LogUtils.d("开始连接socket");
            mSocket.setSoTimeout(readTimeout);
            inputStream = mSocket.getInputStream();
            outputStream = mSocket.getOutputStream();
            if (TextUtils.isEmpty(ConfigureInfo.EXIF_MAKE)
                    && TextUtils.isEmpty(ConfigureInfo.EXIF_MODEL)) {
                if (PlayInfo.firVersion.equals("V3.6.1") &&
                        PlayInfo.deviceType == PlayInfo.DeviceType.UDP_1080) {
                    outputStream.write(RemoteImageHelper.remote16());
                } else {
                    outputStream.write(RemoteImageHelper.remote(isOriginal));
                }
            } else {
                outputStream.write(RemoteImageHelper.remote17());
            }
            LogUtils.d("获取原图-连接状态", mSocket.isConnected());

        } catch (IOException e) {
            LogUtils.e("获取原图-连接Socket失败 " + (System.currentTimeMillis() - connectTime));
            e.printStackTrace();
            saveScreenshotsBitmap();
            close();
        }
    }

    /**
     * Reads until the stream ends or the image completes. The first chunk must start with 0xFF
     * 0xFF and a four-byte total decoded by ObjectUtils.bytesToInt2; later chunks are appended as
     * they arrive.
     */
    private void readRemoteImage() {
        if (mSocket == null || null == inputStream) return;
        byte[] buffer = new byte[1024 * 1024];
        int count;
        readTime = System.currentTimeMillis();
        LogUtils.d("开始读取数据");
        try {

            while ((count = inputStream.read(buffer, 0, buffer.length)) != -1) {
                // A read may fill only part of the buffer, so just count bytes are kept.
                byte[] read = new byte[count];
                System.arraycopy(buffer, 0, read, 0, count);
                if (read.length >= 6 && (read[0] & 0xff) == 0xff && (read[1] & 0xff) == 0xff) {
                    //前两字节0xFF为包头；3-6字节为图像总长度
                    byte[] lengthBytes = new byte[4];
                    lengthBytes[0] = read[2];
                    lengthBytes[1] = read[3];
                    lengthBytes[2] = read[4];
                    lengthBytes[3] = read[5];
                    sumLength = ObjectUtils.bytesToInt2(lengthBytes);
                    // Aborts on a negative length, or on a header chunk carrying more data than
                    // announced; a total of 100 with a 110-byte chunk gives 104 > 100 and aborts.
                    if (sumLength < 0 || read.length - 6 > sumLength) {
                        LogUtils.d("数据异常");
                        saveScreenshotsBitmap();
                        close();
                        break;
                    }
                    imageByte = new byte[sumLength];
                    if (buffer.length > 6) {
                        System.arraycopy(read, 6, imageByte, 0, read.length - 6);
                        nowLength = read.length - 6;
                    }
                } else {
                    // Aborts if no header has been seen yet, or if the chunk exceeds the space
                    // left; with 100 allocated and 90 stored, a 20-byte chunk is more than the 10
                    // remaining.
                    if (imageByte == null || read.length > imageByte.length - nowLength) {
                        LogUtils.d("数据异常");
                        saveScreenshotsBitmap();
                        close();
                        break;
                    }
                    System.arraycopy(read, 0, imageByte, nowLength, read.length);
                    nowLength += count;
                }

                LogUtils.d("正在取原图", sumLength, nowLength);

                if (onRemotePicturesListener != null) {
                    // A header announcing zero bytes gives 0/0 = NaN, which the int cast turns
                    // into 0; nowLength then equals sumLength, and success is reported with an
                    // empty array.
                    float progress = (float) nowLength / sumLength;
                    onRemotePicturesListener.onProgress((int) (progress * 100));
                }

                if (nowLength == sumLength) {
                    if (onRemotePicturesListener != null) {
                        LogUtils.d("取原图成功");
                        onRemotePicturesListener.onSuccess(imageByte, mSavePath);
                    }
                    // close nulls mSocket, so the check after the loop does not also report a
                    // screenshot.
                    close();
                    break;
                }
            }
            // mSocket is still set only when read returned -1 before completion, since every break
            // path has already called close.
            if (mSocket != null) {//设备在图像收完前断开连接，保存本地截图
                saveScreenshotsBitmap();
            }
            close();
            LogUtils.d("读取原图结束", (System.currentTimeMillis() - readTime));

        } catch (IOException e) {
            LogUtils.e("读取原图失败 " + (System.currentTimeMillis() - readTime));
            e.printStackTrace();
            saveScreenshotsBitmap();
            close();
        }
    }

    /**
     * Same framing as readRemoteImage, but with one chunk per call. State persists in the fields
     * between calls, so chunks must arrive in order, starting with the header chunk; an incomplete
     * image just waits for the next call.
     */
    public void readUsbRemoteImage(byte[] data) {
        readTime = System.currentTimeMillis();
        LogUtils.d("开始读取数据");
        int count = data.length;
        byte[] read = new byte[data.length];
        System.arraycopy(data, 0, read, 0, data.length);
        if (data.length >= 6 && (read[0] & 0xff) == 0xff && (read[1] & 0xff) == 0xff) {
            //前两字节0xFF为包头；3-6字节为图像总长度
            byte[] lengthBytes = new byte[4];
            lengthBytes[0] = read[2];
            lengthBytes[1] = read[3];
            lengthBytes[2] = read[4];
            lengthBytes[3] = read[5];
            sumLength = ObjectUtils.bytesToInt2(lengthBytes);
            if (sumLength < 0 || read.length - 6 > sumLength) {
                LogUtils.d("数据异常");
                saveScreenshotsBitmap();
                close();
                return;
            }
            imageByte = new byte[sumLength];
            if (data.length > 6) {
                System.arraycopy(read, 6, imageByte, 0, read.length - 6);
                nowLength = read.length - 6;
            }
        } else {
            if (imageByte == null || read.length > imageByte.length - nowLength) {
                LogUtils.d("数据异常");
                saveScreenshotsBitmap();
                close();
                return;
            }
            System.arraycopy(read, 0, imageByte, nowLength, read.length);
            nowLength += count;
        }

        LogUtils.d("正在取原图", sumLength, nowLength);

        if (onRemotePicturesListener != null) {
            float progress = (float) nowLength / sumLength;
            onRemotePicturesListener.onProgress((int) (progress * 100));
        }

        if (nowLength == sumLength) {
            if (onRemotePicturesListener != null) {
                LogUtils.d("取原图成功");
                onRemotePicturesListener.onSuccess(imageByte, mSavePath);
            }
            close();
        }

        LogUtils.d("USB读取原图耗时", (System.currentTimeMillis() - readTime));
    }

    /**
     * Clearing imageByte makes a later headerless chunk fail the check. Each reference is nulled
     * after closing, so repeated calls do nothing further.
     */
    public void close() {
        imageByte = null;
        nowLength = 0;
        sumLength = 0;
        try {
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }

            if (null != inputStream) {
                inputStream.close();
                inputStream = null;
            }

            if (null != outputStream) {
                outputStream.close();
                outputStream = null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void run() {
        if (onRemotePicturesListener != null) {
            // The screenshot is reported through onStart before any network work begins.
            onRemotePicturesListener.onStart(mScreenshotsBitmap);
        }
        RemoteImageHelper.SaveType saveType = RemoteImageHelper.getDefaultSaveType();
        // Only a null device-forced type falls through to the configured one.
        if(saveType == null)
            saveType = ConfigureInfo.IMAGE_SAVE_TYPE;
        // Requests a thumbnail but reads no reply; the connection is closed and the screenshot is
        // reported instead.
        if (saveType == RemoteImageHelper.SaveType.LOCAL_REMOTE) {//发送取图指令后保存本地截图
            connectSocket(false);
            if (mSocket != null) {//连接失败时connectSocket已保存截图
                close();
                saveScreenshotsBitmap();
            }
        } else if (saveType == RemoteImageHelper.SaveType.LOCAL_REMOTE_ORIGINAL) {
            connectSocket(true);
            readRemoteImage();
        } else {
            saveScreenshotsBitmap();
        }
    }

    /**
     * Passes the pre-capture screenshot with the same save path a downloaded original would use.
     */
    private void saveScreenshotsBitmap() {
        if (onRemotePicturesListener != null) {
            onRemotePicturesListener.onScreenshots(mScreenshotsBitmap, mSavePath);
        }
    }

    public void setSavePath(String savePath) {
        mSavePath = savePath;
    }

    public void setScreenshotsBitmap(Bitmap screenshotsBitmap) {
        mScreenshotsBitmap = screenshotsBitmap;
    }

    public void setOnRemotePicturesListener(onRemotePicturesListener onRemotePicturesListener) {
        this.onRemotePicturesListener = onRemotePicturesListener;
    }
}
