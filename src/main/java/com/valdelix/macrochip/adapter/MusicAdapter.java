/*
 * Shows a list of MusicBean rows in a RecyclerView and lets the user preview and pick one track.
 * Tapping a row's image stops any running preview, plays that bean's file through one shared
 * MediaPlayer, marks it as the only selected bean, tells the listener, and redraws every row.
 * getSelected and stopPlay both release the player. The player is held only inside this adapter,
 * so playback continues until another tap, getSelected or stopPlay ends it.
 */
package com.valdelix.macrochip.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelix.macrochip.R;
import com.valdelix.macrochip.mode.MusicBean;
import com.valdelix.macrochip.widget.SelectMusicView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MyViewHolder> {

    /**
     * setNewData replaces this list by reference rather than copying it, and selection flags are
     * written straight into these beans.
     */
    private List<MusicBean> musicBeans;

    private Context context;
    /**
     * At most one player exists, because every path that creates a new one first stops and
     * releases the old one.
     */
    private MediaPlayer mediaPlayer;
    private SelectMusicView.OnSelectListener onSelectListener;

    public MusicAdapter(Context context) {
        this.context = context;
        musicBeans = new ArrayList<>();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_music, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final MusicBean musicBean = musicBeans.get(position);
        holder.nameTv.setText(musicBean.getName());
        holder.playIv.setImageResource(musicBean.getBackgroundId());
        holder.durationTv.setText(musicBean.getDuration());
        // Rows are recycled, so both branches must set the background and the text colour;
        // otherwise a reused row would keep the previous row's highlight.
        if (musicBean.isSelected()) {
            holder.playIv.setBackgroundResource(R.drawable.music_item_selected);
            holder.nameTv.setTextColor(Color.parseColor("#1e94db"));
        } else {
            holder.playIv.setBackgroundResource(0);
            holder.nameTv.setTextColor(Color.WHITE);
        }

        holder.playIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releasing the old player first makes a new tap cut off the earlier preview
                // instead of overlapping it.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // A bean without a path still becomes selected but plays nothing.
                if (musicBean.getPath() != null) {
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(musicBean.getPath());
                        // prepare is synchronous, so the UI thread waits here until the file is
                        // ready.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        // An unreadable file is still selected but plays nothing.
                        e.printStackTrace();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
                // Clearing every flag before setting one keeps exactly one bean selected.
                for (MusicBean bean : musicBeans) {
                    bean.setSelected(false);
                }
                musicBean.setSelected(true);
                if (onSelectListener != null) {
                    onSelectListener.select(musicBean);
                }
                // A full refresh is needed because the previously selected row, wherever it is in
                // the list, must lose its highlight.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return musicBeans.size();
    }

    public void setNewData(List<MusicBean> musicBeans) {
        this.musicBeans = musicBeans;
        notifyDataSetChanged();
    }

    /**
     * Reading the choice also ends any preview. It returns the first selected bean, or null if the
     * list is empty or nothing is selected.
     */
    public MusicBean getSelected() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        for (MusicBean bean : musicBeans) {
            if (bean.isSelected()) return bean;
        }
        return null;
    }

    public void stopPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setOnSelectListener(SelectMusicView.OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        TextView durationTv;
        ImageView playIv;

        private MyViewHolder(View view) {
            super(view);
            nameTv = view.findViewById(R.id.name_tv);
            playIv = view.findViewById(R.id.play_iv);
            durationTv = view.findViewById(R.id.duration_tv);
        }
    }
}
