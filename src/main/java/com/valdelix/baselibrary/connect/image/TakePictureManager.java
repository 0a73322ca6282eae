/*
 * One shared instance turns each takePicture call into a RemoteImageThread, and its callbacks
 * choose what is written: the device's original bytes as received, a decoded and redrawn copy, or
 * the frame handed in by the caller. The resize flag, the watermark and the two listeners are
 * plain fields read when a save happens, so changing them affects any picture still being saved.
 * Every listener call is posted to the main looper. Each save ends with onComplete, whether or not
 * a file was written.
 */
package com.valdelix.baselibrary.connect.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.egl.manager.RendererManager;
import com.valdelix.baselibrary.helper.PicturePixelHelper;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnSavePicturesListener;
import com.valdelix.baselibrary.listeners.onRemotePicturesListener;
import com.valdelix.baselibrary.model.Watermark;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a photo: RendererManager hands over the frame it captured, a RemoteImageThread fetches the device's original
 * (or falls back to that frame), and the result is resized, watermarked, written and announced to the media store.
 */
public class TakePictureManager {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final TakePictureManager mInstance = new TakePictureManager();

    /**
     * Listener calls are posted here so they run on the main thread, whichever thread the
     * RemoteImageThread callbacks use.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * When true, each saved picture is scaled to PicturePixelHelper's fixed size, and an original
     * from the device is decoded instead of being written byte for byte.
     */
    private boolean isRemoteImageResize;
    /**
     * When set, it is drawn at its left/top position on every saved picture; null means no
     * watermark.
     */
    private Watermark mWatermark;
    private OnPhotographListener mOnPhotographListener;
    private OnSavePicturesListener mOnSavePicturesListener;

    public static TakePictureManager getInstance() {
        return mInstance;
    }

    public void setRemoteImageResize(boolean remoteImageResize) {
        isRemoteImageResize = remoteImageResize;
    }

    public void setWatermark(Watermark watermark) {
        mWatermark = watermark;
    }

    public void setOnPhotographListener(OnPhotographListener onPhotographListener) {
        mOnPhotographListener = onPhotographListener;
    }

    public void setOnSavePicturesListener(OnSavePicturesListener onSavePicturesListener) {
        mOnSavePicturesListener = onSavePicturesListener;
    }

    /**
     * Called by RendererManager with the frame captured for path (null when no frame was drawn yet).
     */
    public void takePicture(final Bitmap screenshots, String path) {
        // A new thread is made for each call; nothing here stops two of them from running at once.
        RemoteImageThread thread = new RemoteImageThread();
        thread.setSavePath(path);
        thread.setScreenshotsBitmap(screenshots);
        thread.setOnRemotePicturesListener(new onRemotePicturesListener() {
            @Override
            public void onStart(final Bitmap bitmap) {
                // The listener is copied to a local before posting, so the posted call reaches the
                // listener that was set when this callback ran, even if the field changes before
                // it runs.
                final OnSavePicturesListener listener = mOnSavePicturesListener;
                if (listener != null) mMainHandler.post(() -> listener.onStartAnim(bitmap));
            }

            @Override
            public void onProgress(final int progress) {
                final OnSavePicturesListener listener = mOnSavePicturesListener;
                if (listener != null) mMainHandler.post(() -> listener.onProgress(progress));
            }

            @Override
            public void onSuccess(byte[] data, String savePath) {
                Bitmap bitmap = null;
                // The original is kept byte for byte unless it has to be redrawn, resized or watermarked.
                boolean isFrameChange = RendererManager.getInstance().isFrameChange();
                // With no frame change, no resize and no watermark, bitmap stays null and save
                // writes data exactly as received; any one of the three forces a decode.
                if (isFrameChange || isRemoteImageResize || mWatermark != null) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null && isFrameChange) {
                        RendererManager renderer = RendererManager.getInstance();
                        // Applies the renderer's current filter type, zoom and translation to the
                        // decoded original.
                        bitmap = RemoteImageHelper.drawRemoteImage(bitmap, renderer.getFilterType(), renderer.getZoom(),
                                renderer.getZoomScale(), renderer.getTranslationX(), renderer.getTranslationY());
                    }
                    // If decoding or redrawing fails, the captured frame is used and the raw bytes
                    // are dropped; if screenshots is also null, save writes no file but onComplete
                    // still fires.
                    if (bitmap == null) {
                        LogUtils.e("原图解码失败");
                        bitmap = screenshots;
                        data = null;
                    }
                }
                save(bitmap, data, savePath);
            }

            @Override
            public void onScreenshots(Bitmap bitmap, String savePath) {
                // No bytes are passed, so the frame goes through save's bitmap branch and gets the
                // resize and watermark.
                save(bitmap, null, savePath);
            }
        });
        thread.start();
    }

    /**
     * Writes data as is when given and no bitmap is, otherwise the bitmap (resized and watermarked) as JPEG.
     */
    private void save(Bitmap bitmap, byte[] data, String path) {
        boolean saved = false;
        // With both null there is nothing to write, and saved stays false.
        if (bitmap != null || data != null) {
            try (OutputStream out = new FileOutputStream(path)) {
                // The bytes are written as they are only when no bitmap was given, which onSuccess
                // allows only without resize, watermark or frame change.
                if (bitmap == null) {
                    out.write(data);
                } else {
                    if (isRemoteImageResize) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, PicturePixelHelper.PIXEL_WIDTH, PicturePixelHelper.PIXEL_HEIGHT, true);
                    }
                    if (mWatermark != null) {
                        // Canvas needs a mutable bitmap; the copy is also in ARGB_8888 before the
                        // watermark is drawn over it.
                        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        new Canvas(bitmap).drawBitmap(mWatermark.getBitmap(), mWatermark.getLeft(), mWatermark.getTop(), null);
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                // Reached only after the whole write; an IOException from opening, writing or
                // closing leaves saved false.
                saved = true;
            } catch (IOException e) {
                LogUtils.e("保存图片失败 " + e);
            }
        }
        LogUtils.d("保存图片", saved, path);
        // Only a file that was written is announced to the media store.
        if (saved) FileUtils.refreshDatabase(path);
        final OnPhotographListener photographListener = mOnPhotographListener;
        final OnSavePicturesListener saveListener = mOnSavePicturesListener;
        final boolean success = saved;
        // onSuccess is posted only for a written file, while onComplete is posted after every
        // attempt.
        mMainHandler.post(() -> {
            if (success && photographListener != null) photographListener.onSuccess();
            if (saveListener != null) saveListener.onComplete();
        });
    }
}
