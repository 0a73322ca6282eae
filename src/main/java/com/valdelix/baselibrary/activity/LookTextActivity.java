/*
 * Reads the whole file named by the path extra and shows its text, or shows the error when the
 * file cannot be read.
 */
package com.valdelix.baselibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Shows the text of one log file.
 */
public class LookTextActivity extends BaseActivity {
    private static final String EXTRA_PATH = "path";

    public static Intent intent(Context context, String path) {
        return new Intent(context, LookTextActivity.class).putExtra(EXTRA_PATH, path);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs ahead of both
        // super.onCreate and setContentView.
        this.setFullscreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_text);
        TextView contentTv = findViewById(R.id.content_tv);
        try {
            // Reads all the bytes at once and decodes them as UTF-8.
            contentTv.setText(new String(Files.readAllBytes(new File(getIntent().getStringExtra(EXTRA_PATH)).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.e(e);
            // The exception text takes the place of the content, so a failed read still shows what
            // went wrong.
            contentTv.setText(e.toString());
        }
    }
}
