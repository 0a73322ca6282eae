package com.valdelix.macrochip.sdk;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.valdelix.baselibrary.utils.LogUtils;

import java.nio.ByteBuffer;

/**
 * Music video merge, done in Java with MediaExtractor and MediaMuxer (no native code).
 */
public class FFmpegJni {

    /**
     * Writes output with the video track of video and the audio track of music as its sound, cut at the video's end.
     *
     * @return 0 on success, -1 on failure
     */
    public static int addBgMusic(String video, String music, String output) {
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaExtractor musicExtractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            videoExtractor.setDataSource(video);
            musicExtractor.setDataSource(music);
            MediaFormat videoFormat = selectTrack(videoExtractor, "video/");
            MediaFormat musicFormat = selectTrack(musicExtractor, "audio/");
            if (videoFormat == null || musicFormat == null) {
                LogUtils.e("添加音乐失败: 没有视频或音频轨道");
                return -1;
            }
            muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int videoTrack = muxer.addTrack(videoFormat);
            int musicTrack = muxer.addTrack(musicFormat);
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocateDirect(4 * 1024 * 1024);
            long videoEndUs = copySamples(videoExtractor, muxer, videoTrack, buffer, Long.MAX_VALUE);
            copySamples(musicExtractor, muxer, musicTrack, buffer, videoEndUs);
            muxer.stop();
            return 0;
        } catch (Exception e) {
            LogUtils.e("添加音乐失败 " + e);
            return -1;
        } finally {
            videoExtractor.release();
            musicExtractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception e) {
                    LogUtils.e("muxer release " + e);
                }
            }
        }
    }

    /**
     * Selects the first track whose mime starts with prefix and returns its format, or null.
     */
    private static MediaFormat selectTrack(MediaExtractor extractor, String prefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(prefix)) {
                extractor.selectTrack(i);
                return format;
            }
        }
        return null;
    }

    /**
     * Copies the selected track's samples up to endUs and returns the time of the last one written.
     */
    private static long copySamples(MediaExtractor extractor, MediaMuxer muxer, int track, ByteBuffer buffer, long endUs) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long lastUs = 0;
        int size;
        // each sample from the buffer's start (not every extractor moves the position back)
        while ((size = extractor.readSampleData(buffer.clear(), 0)) >= 0) {
            long timeUs = extractor.getSampleTime();
            if (timeUs > endUs) break;
            int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            info.set(0, size, timeUs, flags);
            muxer.writeSampleData(track, buffer, info);
            lastUs = timeUs;
            extractor.advance();
        }
        return lastUs;
    }
}
