/*
 * Shows video thumbnails in a grid grouped under date title rows, with a duration label on each
 * thumbnail and an edit mode for multi-selection. Each bean's view type chooses between a title
 * cell and a thumbnail cell. Selection is kept only in the beans' isSelect flags, and the color
 * filter on a thumbnail is redrawn from that flag on each bind. A tap outside edit mode passes all
 * thumbnail beans, with the tapped one, to the OnItemListener. The adapter reacts to onEdit with
 * type 1, the code its own long press sends and the one VideoAdapter also handles.
 */
package com.bravetra.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravetra.R;
import com.bravetra.entity.AlbumBean;
import com.bravetra.entity.Setting;
import com.bravetra.fragment.VideoGridFragment;
import com.bravetra.listener.EditListener;
import com.bravetra.utils.EditListenerUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EditListener {
    private Context context;
    private List<AlbumBean> data;
    private OnItemListener onItemListener;
    private boolean isEdit = false;
    /**
     * Compared with each bean's getViewType(); every value other than VIEW_TYPE_TITLE binds as a
     * thumbnail.
     */
    public static int VIEW_TYPE_TITLE = 2;
    public static int VIEW_TYPE_CONTENT = 0;

    public VideoGridAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
        EditListenerUtils.addListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (VIEW_TYPE_TITLE == viewType) {
            return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_title_time, parent, false));
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_album_video_grid, parent, false);
            // In landscape the divisor grows by two, so rows get shorter: if SPAN_COUNT were 3, a
            // 1920-pixel-wide parent would give 1920 / 5 = 384 instead of 640.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                view.getLayoutParams().height = parent.getWidth() / (VideoGridFragment.SPAN_COUNT + 2);
            } else {
                view.getLayoutParams().height = parent.getWidth() / VideoGridFragment.SPAN_COUNT;
            }
            return new ContentViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final AlbumBean bean = data.get(position);
        if (getItemViewType(position) == VIEW_TYPE_TITLE) {
            TitleViewHolder holder = (TitleViewHolder) viewHolder;
            holder.titleTv.setTextColor(Setting.dateColor);
            holder.titleTv.setText(bean.getCreateData());
        } else {
            final ContentViewHolder holder = (ContentViewHolder) viewHolder;
            // Detaching the old listener first keeps the reset below and the final setChecked from
            // writing to the bean this holder showed before.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.imageView.clearColorFilter();
            Glide.with(context)
                    .load(bean.getFile())
                    .error(R.drawable.ic_media_error)
                    .into(holder.imageView);
            holder.durationTv.setText(bean.getVideoDuration());
            if (isEdit) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                // Outside edit mode each thumbnail loses its selection as it is rebound, so no
                // stale flags survive into getSelectData.
                bean.setSelect(false);
            }
            if (bean.isSelect()) {
                holder.imageView.setColorFilter(Color.parseColor("#AA000000"));
            } else {
                holder.imageView.clearColorFilter();
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (isEdit) {
                        holder.checkBox.setChecked(!holder.checkBox.isChecked());
                    } else if (onItemListener != null) {
                        // Only thumbnail beans are passed on; title rows are left out of the list
                        // given to the listener.
                        ArrayList<AlbumBean> files = new ArrayList<>();
                        for (AlbumBean albumBean : data) {
                            if (albumBean.getViewType() == VIEW_TYPE_CONTENT) {
                                files.add(albumBean);
                            }
                        }
                        onItemListener.onItem(files, bean);
                    }
                }
            });
            holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Enters edit mode only when it is off, then replays the click, which toggles
                    // the checkbox if edit mode is on by then.
                    if (!isEdit)
                        EditListenerUtils.setEdit(EditListenerUtils.VIDEO, true);
                    holder.imageView.callOnClick();
                    return true;
                }
            });

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Keeps the flag and the overlay in step with the checkbox, so getSelectData
                    // and later binds agree with what is shown.
                    bean.setSelect(isChecked);
                    if (isChecked) {
                        holder.imageView.setColorFilter(Color.parseColor("#AA000000"));
                        bean.setSelect(true);
                    } else {
                        holder.imageView.clearColorFilter();
                        bean.setSelect(false);
                    }
                }
            });

            // Applied last, after the new listener is attached, so the overlay is set or cleared
            // again through it.
            holder.checkBox.setChecked(bean.isSelect());
        }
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

    /**
     * Only thumbnail beans are flagged, so title rows never enter getSelectData this way.
     */
    public void setSelectAll(boolean isSelect) {
        for (AlbumBean bean : data) {
            if (bean.getViewType() == VIEW_TYPE_CONTENT)
                bean.setSelect(isSelect);
        }
        notifyDataSetChanged();
    }

    public List<AlbumBean> getSelectData() {
        // Built fresh from the flags on each call; the result is a new list the caller may keep or
        // change.
        List<AlbumBean> selectData = new ArrayList<>();
        for (AlbumBean bean : data) {
            if (bean.isSelect())
                selectData.add(bean);
        }
        return selectData;
    }

    /**
     * Removes selected beans from the stored list in place through the iterator. Because
     * setNewData keeps the caller's list, that list shrinks too, and the view is not notified
     * here.
     */
    public void clearSelectData() {
        Iterator<AlbumBean> iterator = data.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isSelect()) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onEdit(int type, boolean isEdit) {
        // Any edit-mode change, entering as well as leaving, resets every flag before rebinding.
        if (type == EditListenerUtils.VIDEO) {
            this.isEdit = isEdit;
            for (AlbumBean bean : data)
                bean.setSelect(false);
            notifyDataSetChanged();
        }
    }

    static class ContentViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private CheckBox checkBox;
        private TextView durationTv;

        ContentViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_civ);
            checkBox = itemView.findViewById(R.id.select_cb);
            durationTv = itemView.findViewById(R.id.duration_tv);
        }
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTv;

        TitleViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.title_tv);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getViewType();
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    public interface OnItemListener {
        void onItem(ArrayList<AlbumBean> items, AlbumBean item);
    }
}
