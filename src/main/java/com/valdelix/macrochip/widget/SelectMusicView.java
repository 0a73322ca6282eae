/*
 * Shows a horizontal list of music tracks read from the app's music directory and forwards the
 * adapter's selection to an OnSelectListener. The first time the view becomes visible a background
 * thread builds the list: a leading entry with no track, then one MusicBean per file with name,
 * icon, path and duration. The result comes back through myHandler, which stores it and hands it
 * to MusicAdapter. Hiding the view with GONE, whether from the confirm button or from outside,
 * stops playback in the adapter.
 */
package com.valdelix.macrochip.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valdelix.macrochip.R;
import com.valdelix.macrochip.adapter.MusicAdapter;
import com.valdelix.macrochip.mode.MusicBean;
import com.valdelix.macrochip.utils.AssetsUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SelectMusicView extends LinearLayout {
    private RecyclerView contentRv;
    private MusicAdapter adapter;
    private List<MusicBean> dataList;

    public SelectMusicView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_select_music, this);
        contentRv = findViewById(R.id.content_rv);
        contentRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        adapter = new MusicAdapter(getContext());
        contentRv.setAdapter(adapter);

        findViewById(R.id.confirm_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding here also stops adapter playback through onVisibilityChanged.
                setVisibility(GONE);
            }
        });
    }

    public SelectMusicView(@NonNull Context context) {
        this(context, null);
    }

    public SelectMusicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Loads only while no list has been delivered; once myHandler stores one, later showings
        // reuse it.
        if (visibility == VISIBLE && dataList == null) {
            loadMusicFile();
        } else if (visibility == GONE) {
            if (adapter != null) {
                adapter.stopPlay();
            }
        }
    }


    private void loadMusicFile() {
        // Lists the files and probes each one's metadata on a separate thread instead of the
        // calling one.
        new Thread() {
            @Override
            public void run() {
                super.run();
                File file = AssetsUtils.getMusicDir(getContext());
                // If the directory doesn't exist no message is sent and the list stays empty.
                if (file.exists()) {
                    File[] files = file.listFiles();
                    List<MusicBean> dataList = new ArrayList<>();
                    // Leading entry with no path, selected at the start; EditModeView treats an
                    // empty path as clearing the choice.
                    MusicBean noMusic = new MusicBean();
                    noMusic.setName("无");
                    noMusic.setBackgroundId(R.drawable.ic_music_no);
                    noMusic.setSelected(true);
                    dataList.add(noMusic);
                    for (File f : files) {
                        MusicBean musicBean = new MusicBean();
                        // The display name is the file name with .m4a removed, and getImageId
                        // looks up the icon by it.
                        String name = f.getName().replace(".m4a", "");
                        musicBean.setName(name);
                        musicBean.setBackgroundId(getImageId(name));
                        musicBean.setPath(f.getAbsolutePath());
                        // Fallback of 1 ms if the retriever throws.
                        String duration = "1";
                        try {
                            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                            metadataRetriever.setDataSource(f.getAbsolutePath());
                            // METADATA_KEY_DURATION yields the length in milliseconds as a string.
                            duration = metadataRetriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_DURATION);
                            metadataRetriever.release();
                        } catch (Exception e) {

                        }
                        // A null answer from the retriever also falls back to 1 ms, so the
                        // loader thread goes on.
                        musicBean.setDurationMs(duration == null ? 1 : Long.valueOf(duration));
                        // For example 95000 ms becomes 01:35.
                        musicBean.setDuration(toTime(musicBean.getDurationMs()));
                        dataList.add(musicBean);
                    }
                    // what 0 is the only code handleMessage acts on.
                    Message message = new Message();
                    message.what = 0;
                    message.obj = dataList;
                    myHandler.sendMessage(message);
                }
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Runs on that thread, so dataList and the adapter are only updated there.
                dataList = (List<MusicBean>) msg.obj;
                adapter.setNewData(dataList);
            }
        }
    };

    /**
     * Formats a count of milliseconds as minutes and seconds in UTC so no offset shifts it;
     * minutes wrap at 60, e.g. 3,700,000 ms prints 01:40.
     */
    public String toTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss", Locale.CHINA);
        // format as a duration, independent of the device's time zone offset
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(date);
    }


    /**
     * Maps the known track names to list icons; any other name gives 0.
     */
    public int getImageId(String name) {
        int resId = 0;
        switch (name) {
            case "爱恋":
                resId = R.drawable.ic_music_item1;
                break;
            case "史诗":
                resId = R.drawable.ic_music_item2;
                break;
            case "回忆":
                resId = R.drawable.ic_music_item3;
                break;
            case "振奋":
                resId = R.drawable.ic_music_item4;
                break;
            case "时尚":
                resId = R.drawable.ic_music_item5;
                break;
            case "震撼":
                resId = R.drawable.ic_music_item6;
                break;
            case "积极":
                resId = R.drawable.ic_music_item7;
                break;
            case "日落":
                resId = R.drawable.ic_music_item8;
                break;
            case "运动":
                resId = R.drawable.ic_music_item9;
                break;
            case "动感":
                resId = R.drawable.ic_music_item10;
                break;
        }
        return resId;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        // Delegates to the adapter; this view keeps no reference to the listener.
        adapter.setOnSelectListener(onSelectListener);
    }

    public interface OnSelectListener {
        void select(MusicBean musicBean);
    }
}
