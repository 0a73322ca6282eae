/*
 * Lists video files as rows with name, creation date and size, with an edit mode for
 * multi-selection and a tap that opens a player chosen by file name. Besides each bean's isSelect
 * flag, the adapter keeps a selectData list. The bind step and the checkbox listener add to and
 * remove from that list, so it reflects the beans bound or toggled since it was last cleared. Edit
 * mode arrives through onEdit with type 1, the same code a long press here sends. openVideoFile is
 * static and picks the activity from the lowercase file name and the player classes held in
 * Setting.
 */
package com.bravetra.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravetra.R;
import com.bravetra.activity.VideoPlayActivity;
import com.bravetra.entity.AlbumBean;
import com.bravetra.entity.Setting;
import com.bravetra.listener.EditListener;
import com.bravetra.utils.EditListenerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> implements EditListener {
    private Context context;
    private List<AlbumBean> data;
    private boolean isEdit = false;
    /**
     * Selected beans in the order they were ticked or bound; the contains checks keep each bean in
     * it at most once.
     */
    private List<AlbumBean> selectData;

    public VideoAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
        selectData = new ArrayList<>();
        selectData.clear();
        EditListenerUtils.addListener(this);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTv;
        private TextView createTimeTv;
        private TextView fileSizeTv;
        private CheckBox checkBox;
        private ViewGroup layout;

        MyViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.select_cb);
            nameTv = itemView.findViewById(R.id.name_tv);
            createTimeTv = itemView.findViewById(R.id.create_time_tv);
            fileSizeTv = itemView.findViewById(R.id.file_size_tv);
            layout = itemView.findViewById(R.id.layout);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_album_video, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Cleared before anything else, so neither the non-edit reset nor the final setChecked
        // reaches the listener of the bean this holder showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        final AlbumBean bean = data.get(position);

        holder.nameTv.setText(bean.getName());
        holder.createTimeTv.setText(bean.getCreateData());
        holder.fileSizeTv.setText(bean.getSizeStr());

        if (isEdit) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            // Outside edit mode a bean loses its selection as soon as its row is rebound.
            bean.setSelect(false);
        }
        // Syncs selectData with the flag at bind time, so rows scrolled into view after onEdit or
        // setSelectAll update the list.
        if (bean.isSelect()) {
            if (!selectData.contains(bean))
                selectData.add(bean);
        } else {
            selectData.remove(bean);
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEdit) {
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                } else {
                    // Outside edit mode a tap opens the file directly through openVideoFile rather
                    // than through a listener.
                    openVideoFile(context, bean.getFile());
                }
            }
        });
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!isEdit) {
                    // Type 1 is the code this adapter and VideoGridAdapter answer in onEdit; edit
                    // mode is requested only when it is off, then the tap is replayed to toggle
                    // the row.
                    EditListenerUtils.setEdit(EditListenerUtils.VIDEO, true);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    holder.layout.callOnClick();
                } else {
                    holder.layout.performClick();
                }
                return true;
            }
        });

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bean.setSelect(isChecked);
                if (isChecked) {
                    if (!selectData.contains(bean))
                        selectData.add(bean);
                } else {
                    selectData.remove(bean);
                }
            }
        });

        // Runs after the listener is attached, so a selected bean passes through it and is added
        // to selectData again if missing.
        holder.checkBox.setChecked(bean.isSelect());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setNewData(List<AlbumBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setSelectAll(boolean isSelect) {
        // Rebuilds the list from scratch: true adds every bean once, false leaves it empty.
        selectData.clear();
        for (AlbumBean bean : data) {
            bean.setSelect(isSelect);
            if (isSelect && !selectData.contains(bean))
                selectData.add(bean);
        }
        notifyDataSetChanged();

    }

    public List<AlbumBean> getSelectData() {
        // Returns the live list rather than a copy, so changes by the caller alter the adapter's
        // own tracking.
        return selectData;
    }

    public void clearSelectData() {
        // Empties only the tracking list; the beans in data keep their flags and their rows.
        selectData.clear();
    }

    @Override
    public void onEdit(int type, boolean isEdit) {
        // Clears the bean flags and selectData, so rows that are not rebound leave no stale entry.
        if (type == EditListenerUtils.VIDEO) {
            this.isEdit = isEdit;
            for (AlbumBean bean : data)
                bean.setSelect(false);
            selectData.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Dispatches by the lowercase name. "Trip.AVI" or any ".mov" file goes to VideoPlayActivity.
     * "a_mj.mp4" uses Setting.mjMp4PlayActivity, or else VideoPlayActivity. "video1.mp4" or
     * "gl2.mp4" use VideoPlayActivity. Other ".mp4" names use Setting.mp4PlayActivity when it is
     * set. A ".h264" file with no configured activity, or any other extension, starts nothing.
     */
    public static void openVideoFile(Context context, File file) {
        String filePath = file.getAbsolutePath();
        String fileName = file.getName().toLowerCase();
        if (fileName.endsWith(".avi") || fileName.endsWith(".mov")) {
            context.startActivity(VideoPlayActivity.intent(context, file.getPath()));
        } else {
            if (fileName.endsWith(".h264")) {
                if (Setting.h264PlayActivity != null) {
                    Intent intent = new Intent(context, Setting.h264PlayActivity);
                    intent.putExtra("VIDEO_URL", filePath);
                    context.startActivity(intent);
                }
            } else if (fileName.endsWith(".mp4")) {
                // The "mj" test comes before the prefix test, so "video_mj.mp4" takes this branch,
                // not the VideoPlayActivity one.
                if (fileName.contains("mj")) {
                    Intent intent;
                    if (Setting.mjMp4PlayActivity != null) {
                        intent = new Intent(context, Setting.mjMp4PlayActivity);
                    } else {
                        intent = new Intent(context, VideoPlayActivity.class);
                    }
                    intent.putExtra("VIDEO_URL", filePath);
                    context.startActivity(intent);
                } else if (fileName.startsWith("video") || fileName.startsWith("gl")) {
                    context.startActivity(VideoPlayActivity.intent(context, file.getAbsolutePath()));
                } else if (Setting.mp4PlayActivity != null) {
                    Intent intent = new Intent(context, Setting.mp4PlayActivity);
                    intent.putExtra("VIDEO_URL", filePath);
                    context.startActivity(intent);
                } else {
                    context.startActivity(VideoPlayActivity.intent(context, file.getAbsolutePath()));
                }
            }
        }
    }
}
