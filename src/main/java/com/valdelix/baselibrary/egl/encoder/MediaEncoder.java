/*
 * Wraps one MediaCodec encoder and the MP4 writer it feeds. A factory configures and starts the
 * codec: the video encoder reads an input surface, and the audio encoder takes PCM through encode.
 * drain moves finished output into Muxer and adds the track when the codec first reports its
 * output format. endOfStream signals the end and drains until the last buffer. Muxer starts only
 * after as many tracks as its constructor was given have been added; earlier samples are copied
 * and written at start, so a two-track recording writes nothing until both encoders have reported
 * a format.
 */
package com.valdelix.baselibrary.egl.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One encoder of a recording: H.264 drawn into its input surface, or AAC fed with PCM. Its output goes to the
 * recording's Muxer.
 */
public class MediaEncoder {

    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStarted(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);

        void onReleased(MediaEncoder encoder);
    }

    /**
     * Wait for an input or output buffer: 10 ms.
     */
    private static final int TIMEOUT_US = 10_000;
    // How long drain(true) waits for the last buffer: 50 x 10 ms.
    private static final int EOS_TRIES = 50;

    private final MediaCodec mCodec;
    private final Muxer mMuxer;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private Surface mInputSurface;
    /**
     * Stays -1 until the codec reports its output format; drain writes no sample while it is
     * negative.
     */
    private int mTrackIndex = -1;

    private MediaEncoder(Muxer muxer, MediaFormat format) throws IOException {
        mMuxer = muxer;
        // Throws IOException when no encoder for the format's MIME type can be created.
        mCodec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    public static MediaEncoder createVideoEncoder(Muxer muxer, int width, int height, int frameRate, int bitRate) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // One key frame per second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaEncoder encoder = new MediaEncoder(muxer, format);
        // An input surface can only be made after configure and before start, hence this order.
        encoder.mInputSurface = encoder.mCodec.createInputSurface();
        encoder.mCodec.start();
        return encoder;
    }

    /**
     * AAC LC, mono 16-bit PCM input.
     */
    public static MediaEncoder createAudioEncoder(Muxer muxer, int sampleRate, int bitRate, int maxInputSize) throws IOException {
        // One channel, so the PCM passed to encode must be mono.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        // The input buffer size asked of the codec; encode clips data to whatever space the buffer
        // it gets actually has.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
        MediaEncoder encoder = new MediaEncoder(muxer, format);
        encoder.mCodec.start();
        return encoder;
    }

    /**
     * The video encoder's input (null for audio).
     */
    public Surface getInputSurface() {
        return mInputSurface;
    }

    /**
     * Queues PCM (audio encoder); length 0 marks the end of the stream.
     */
    public void encode(byte[] data, int length, long presentationTimeUs) {
        // Waits up to 10 ms for a free input buffer; if none frees up, the call returns without
        // queueing the data.
        int index = mCodec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            ByteBuffer input = mCodec.getInputBuffer(index);
            input.clear();
            // Example: 8192 bytes given to a buffer with 4096 remaining queue only the first 4096.
            length = Math.min(length, input.remaining());
            input.put(data, 0, length);
            mCodec.queueInputBuffer(index, 0, length, presentationTimeUs, length == 0 ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        }
    }

    /**
     * Ends the stream and writes the encoder's last output.
     */
    public void endOfStream(long presentationTimeUs) {
        // A surface encoder is ended by signalEndOfInputStream; the audio encoder queues an empty
        // buffer, which encode flags as the end.
        if (mInputSurface != null) {
            mCodec.signalEndOfInputStream();
        } else {
            encode(new byte[0], 0, presentationTimeUs);
        }
        drain(true);
    }

    /**
     * Moves the encoded output to the muxer; at the end of the stream waits for the last buffer.
     */
    public void drain(boolean endOfStream) {
        int tries = 0;
        while (true) {
            // A normal drain polls without waiting and returns as soon as nothing is ready; the
            // end-of-stream drain waits 10 ms on each poll.
            int index = mCodec.dequeueOutputBuffer(mBufferInfo, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // tries counts every empty poll in this call, not only consecutive ones, so the
                // end drain returns on the 51st empty poll even if output arrived between them.
                if (!endOfStream || ++tries > EOS_TRIES) return;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // This is what lets Muxer count tracks and start.
                mTrackIndex = mMuxer.addTrack(mCodec.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer data = mCodec.getOutputBuffer(index);
                // The codec config is already in the track's format.
                boolean isConfig = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                // Output that arrives before the track exists, empty buffers and codec config
                // buffers are released without being written.
                if (!isConfig && mBufferInfo.size > 0 && mTrackIndex >= 0) {
                    // Narrows the buffer to this sample's bytes, from offset to offset + size.
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
                }
                mCodec.releaseOutputBuffer(index, false);
                // The buffer carrying the end flag is the last one, so drain stops there.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }
    }

    /**
     * Stops and releases only the codec; the Muxer is released separately through its own release.
     */
    public void release() {
        mCodec.stop();
        mCodec.release();
    }

    /**
     * The MP4 file of one recording: it starts once every encoder has added its track; samples that come earlier wait.
     */
    public static class Muxer {

        private final MediaMuxer mMediaMuxer;
        /**
         * The number of tracks expected before start, for example 2 for video plus audio.
         */
        private final int mTrackCount;
        private int mAddedTracks;
        private boolean isStarted;
        /**
         * Samples written before start, kept in arrival order, each holding its own copy of the
         * data.
         */
        private final List<Runnable> mPendingSamples = new ArrayList<>();

        public Muxer(String path, int trackCount) throws IOException {
            mMediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mTrackCount = trackCount;
        }

        /**
         * Synchronized with writeSampleData, so encoders draining on different threads share one
         * track count and one pending list.
         */
        synchronized int addTrack(MediaFormat format) {
            int track = mMediaMuxer.addTrack(format);
            // Example with trackCount 2: the first addTrack leaves the muxer stopped and its
            // samples are queued; the second addTrack starts it and writes the queued samples
            // before returning.
            if (++mAddedTracks == mTrackCount) {
                mMediaMuxer.start();
                isStarted = true;
                for (Runnable sample : mPendingSamples) sample.run();
                mPendingSamples.clear();
            }
            return track;
        }

        synchronized void writeSampleData(final int track, ByteBuffer data, MediaCodec.BufferInfo info) {
            if (isStarted) {
                mMediaMuxer.writeSampleData(track, data, info);
                return;
            }
            // A copy is needed because drain hands the codec buffer back through
            // releaseOutputBuffer as soon as this returns. put copies from position to limit,
            // which drain set to the sample, so the copy starts at offset 0.
            final ByteBuffer copy = ByteBuffer.allocateDirect(info.size);
            copy.put(data).flip();
            final MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
            copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
            mPendingSamples.add(() -> mMediaMuxer.writeSampleData(track, copy, copyInfo));
        }

        /**
         * Finishes the file; false when it never started, so nothing was written.
         */
        public synchronized boolean release() {
            try {
                // stop is called only if the muxer started. The finally still releases the
                // MediaMuxer when stop throws, and in that case the exception propagates instead
                // of a value being returned.
                if (isStarted) mMediaMuxer.stop();
            } finally {
                mMediaMuxer.release();
            }
            return isStarted;
        }
    }
}
