package com.bravetra.activity;

/**
 * The photo viewer for videos: each page shows a thumbnail with a play button
 * (VideoAdapter.openVideoFile), and share sends a video.
 */
public class ShowVideoActivity extends ShowPhotoActivity {

    @Override
    protected boolean isVideo() {
        return true;
    }
}
