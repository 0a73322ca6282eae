/*
 * Plays one local video whose path arrives in the VIDEO_URL extra. Playback starts as soon as the
 * view is set up, and a MediaController supplies the play, pause and seek controls.
 */
package com.bravetra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bravetra.R;

/**
 * Plays the file in VIDEO_URL with the platform player and its controls.
 */
public class VideoPlayActivity extends AppCompatActivity {
    private VideoView videoView;

    public static Intent intent(Context context, String path) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("VIDEO_URL", path);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("VIDEO_URL"));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // Stops playback and frees the player when the screen closes.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
