package com.fh.lib;

/**
 * Stand-in for Define of the drone camera's video SDK (com.fh.lib, a native vendor library): the
 * callback interfaces FHSDK delivers to.
 */
public class Define {

    /** One decoded frame: I420 (Y plane width*height, then U and V, each width/2*height/2). */
    public interface UpdateCallBack {
        void onUpdateFrame(byte[] data, int width, int height);
    }

    /** Stream messages: type 5 when the first frame is played, type 2 stream info text (ASCII). */
    public interface NotifyCallBack {
        void onCbData(int type, byte[] cbdata, int length);
    }

    /** Head of an encoded stream frame; the stand-in plays decoded frames only. */
    public static class FrameHead {
    }
}
