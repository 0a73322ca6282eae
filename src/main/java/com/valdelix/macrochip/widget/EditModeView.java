/*
 * Provides an editing panel where the user picks a backing track and then records against it. A
 * progress bar and chronometer stop the recording on their own once the track has run its course.
 * Tapping the music label toggles the embedded SelectMusicView and stores the chosen MusicBean.
 * The record button needs that choice and asks for confirmation before calling record(true); a
 * second tap or the tick handler calls record(false). record passes the track path and a listener
 * to FunctionHelper.recordMusic, and that listener's onStart and onStop own the MediaPlayer and
 * switch the controls between recording and idle, with the videoBtn tag holding the shared
 * recording flag.
 */
package com.valdelix.macrochip.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.R;
import com.valdelix.macrochip.activity.ControlActivity;
import com.valdelix.macrochip.mode.MusicBean;

import java.io.IOException;

public class EditModeView extends RelativeLayout implements View.OnClickListener {
    /**
     * Set only by the single-argument constructor; views inflated from XML go through the other
     * constructors and leave it null.
     */
    private ControlActivity mContext;
    private ImageButton closeBtn;
    private TextView musicTv;
    private ProgressBar progressBar;
    private CustomButton videoBtn;
    private Chronometer videoTimeChr;
    private SelectMusicView selectMusicView;
    /**
     * Created in onStart only when null, and released and nulled in onStop or after a failed
     * prepare, so at most one player exists at a time.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Current track choice; null means nothing is selected, which blocks recording in onClick.
     * record reads its path and onStart its duration, so it must be non-null whenever record runs.
     */
    private MusicBean musicBean;

    public EditModeView(@NonNull ControlActivity context) {
        this(context, null);
        // Runs after the delegated constructor has already inflated the layout and wired the
        // listeners.
        mContext = context;
    }

    public EditModeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditModeView(@NonNull final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.layout_edit, this);
        closeBtn = findViewById(R.id.close_btn);
        musicTv = findViewById(R.id.music_tv);
        videoBtn = findViewById(R.id.video_btn);
        videoTimeChr = findViewById(R.id.video_time_chronometer);
        // The tag is the recording flag, false for idle and true for recording; onClick casts it
        // to boolean, so it must be set before the first click can arrive.
        videoBtn.setTag(false);
        progressBar = findViewById(R.id.progress_bar);
        selectMusicView = findViewById(R.id.select_music_view);

        musicTv.setOnClickListener(this);
        videoBtn.setOnClickListener(this);

        videoTimeChr.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // The chronometer ticks about once a second, so progress counts elapsed seconds
                // against the max that onStart sets.
                progressBar.setProgress(progressBar.getProgress() + 1);
                // Example: a 30500 ms track gives sec 30 and a max of 32, so the 32nd tick stops
                // the recording.
                if (progressBar.getProgress() >= progressBar.getMax()) {
                    LogUtils.i("倒计时结束");
                    record(false);
                }

            }
        });
        // Tapping the panel outside its children closes the music picker.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isVisible(selectMusicView)) {
                    selectMusicView.setVisibility(GONE);
                }
            }
        });
    }

    public void setOnCloseListener(OnClickListener onClickListener) {
        closeBtn.setOnClickListener(onClickListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.music_tv://音频
                // Registered again on every tap, replacing the adapter's previous listener.
                selectMusicView.setOnSelectListener(new SelectMusicView.OnSelectListener() {
                    @Override
                    public void select(MusicBean bean) {
                        // An empty path comes from the picker's leading entry, which never has a
                        // path set; choosing it resets the label and clears the selection.
                        if (ObjectUtils.isEmpty(bean.getPath())) {
                            musicTv.setTextColor(Color.WHITE);
                            musicTv.setText(R.string.text_music);
                            musicBean = null;
                        } else {
                            musicTv.setTextColor(Color.parseColor("#118BD6"));
                            String str = String.format(getContext().getString(R.string.text_selected), bean.getName(), bean.getDuration());
                            musicTv.setText(str);
                            musicBean = bean;
                        }
                    }
                });
                if (ViewUtils.isVisible(selectMusicView)) {
                    selectMusicView.setVisibility(GONE);
                } else {
                    selectMusicView.setVisibility(VISIBLE);
                }
                break;
            case R.id.video_btn:
                // Closes the picker so it doesn't cover the panel during recording.
                if (ViewUtils.isVisible(selectMusicView)) {
                    selectMusicView.setVisibility(GONE);
                }
                if (musicBean == null) {
                    Toast.makeText(getContext(), getContext().getString(R.string.text_plase_select), Toast.LENGTH_SHORT).show();
                    return;
                }
                // When idle, a dialog shows the track name and duration, and only its positive
                // button starts recording; when already recording, the tap stops it at once.
                if (!((boolean) videoBtn.getTag())) {
                    new AlertDialog.Builder(getContext())
                            .setMessage(String.format(getContext().getString(R.string.text_total_time), musicBean.getName(), musicBean.getDuration(), musicBean.getDuration()))
                            .setNegativeButton(R.string.text_cancel, null)
                            .setPositiveButton(R.string.text_comfir, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    record(true);
                                }
                            })
                            .show();
                } else {
                    record(false);
                }
                break;
        }
    }

    /**
     * Starts (true) or stops (false) recording by passing the flag, the selected track's path and
     * a fresh listener to FunctionHelper.recordMusic; all UI and playback changes live in that
     * listener's callbacks. getPath is called unconditionally, so musicBean must be set.
     */
    public void record(boolean isStart) {

        OnRecordListener onRecordListener = new OnRecordListener() {
            @Override
            public void onStart() {
                // Reuses an existing player rather than starting a second one.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(musicBean.getPath());
                        // prepare blocks until the file is ready; on IOException the player is
                        // released and nulled so the next start tries again, while the recording
                        // UI still switches on.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
                videoBtn.setTag(true);
                videoBtn.setBackgroundResource(R.drawable.ic_record_video_on);
                // Integer division drops the fractional second; the two extra progress steps run
                // the recording a little past the track's end.
                int sec = (int) (musicBean.getDurationMs() / 1000);
                LogUtils.i("sec", sec);
                progressBar.setMax(sec + 2);
                progressBar.setProgress(0);
                progressBar.setVisibility(VISIBLE);
                videoTimeChr.setVisibility(VISIBLE);
                // Restarts the displayed time from zero.
                videoTimeChr.setBase(SystemClock.elapsedRealtime());
                videoTimeChr.start();
                // Locks the track choice and the close button while recording.
                musicTv.setEnabled(false);
                ViewUtils.setEnabledByAlpha(closeBtn, false);
            }

            @Override
            public void onStop() {
                videoBtn.setTag(false);
                videoBtn.setBackgroundResource(R.drawable.ic_record_video_off);
                progressBar.setVisibility(GONE);
                videoTimeChr.setVisibility(INVISIBLE);
                videoTimeChr.stop();
                // Null when playback never started or failed to prepare.
                if (mediaPlayer!=null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                musicTv.setEnabled(true);
                ViewUtils.setEnabledByAlpha(closeBtn, true);
            }
        };
        FunctionHelper.recordMusic(isStart, musicBean.getPath(), onRecordListener);
    }
}
