/*
 * Shows a RecyclerView grid of album images with date title rows between them, plus an edit mode
 * in which a tap toggles a per-item checkbox. Each AlbumBean in data supplies its own view type,
 * so titles and images come from one list. Selection lives only in each bean's isSelect flag, and
 * the darkening color filter on an image is redrawn from that flag on every bind. The adapter
 * registers with EditListenerUtils, and edit-mode changes arrive through onEdit with type 0, which
 * clears all selections and rebinds. Outside edit mode a tap hands every image bean, with the
 * tapped one, to the OnItemListener.
 */
package com.bravetra.adapter;

import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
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
import com.bravetra.fragment.PhotoFragment;
import com.bravetra.listener.EditListener;
import com.bravetra.utils.EditListenerUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EditListener {
    /**
     * Compared against AlbumBean.getViewType(); every value other than VIEW_TYPE_TITLE is bound as
     * an image cell, not only VIEW_TYPE_CONTENT.
     */
    public static int VIEW_TYPE_TITLE = 2;
    public static int VIEW_TYPE_CONTENT = 0;

    private Fragment fragment;
    private List<AlbumBean> data;
    private OnItemListener onItemListener;
    /**
     * Read by the click handlers when they fire, not when they are attached, so a tap on an
     * existing cell always sees the current mode.
     */
    private boolean isEdit = false;

    public PhotoAdapter(Fragment fragment) {
        this.fragment = fragment;
        data = new ArrayList<>();
        // Registers this adapter as an EditListener; onEdit then decides by the type code whether
        // the change applies here.
        EditListenerUtils.addListener(this);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (VIEW_TYPE_TITLE == viewType) {
            return new TitleViewHolder(LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_title_time, parent, false));
        } else {
            final View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_album_image, parent, false);
            // Row height equals the parent width divided by the span count: if SPAN_COUNT were 4,
            // a 1080-pixel-wide parent would give 270-pixel rows.
            view.getLayoutParams().height = parent.getWidth() / PhotoFragment.SPAN_COUNT;
            return new ContentViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        final AlbumBean bean = data.get(position);
        if (getItemViewType(position) == VIEW_TYPE_TITLE) {
            TitleViewHolder holder = (TitleViewHolder) viewHolder;
            holder.titleTv.setTextColor(Setting.dateColor);
            holder.titleTv.setText(bean.getCreateData());
        } else {
            final ContentViewHolder holder = (ContentViewHolder) viewHolder;
            // Detached first, so the setChecked at the end of this bind cannot reach the listener
            // of the bean this recycled holder showed before.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.imageView.clearColorFilter();
            Glide.with(fragment)
                    .load(bean.getFile())
                    .error(R.drawable.ic_media_error)
                    .into(holder.imageView);
            holder.nameTv.setText(bean.getFile().getName());
            if (isEdit) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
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
                        // Collects only content beans, dropping title rows, so the listener
                        // receives the browsable images and the tapped bean among them.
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
                    if (!isEdit) {
                        EditListenerUtils.setEdit(EditListenerUtils.PHOTO, true);
                    }
                    // callOnClick exists only from API 15; earlier releases fall back to
                    // performClick.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        holder.imageView.callOnClick();
                    } else {
                        holder.imageView.performClick();
                    }
                    return true;
                }
            });

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Keeps the bean flag and the overlay in step with the checkbox, so
                    // getSelectData and later binds see what the user ticked.
                    bean.setSelect(isChecked);
                    if (isChecked) {
                        holder.imageView.setColorFilter(Color.parseColor("#AA000000"));
                        bean.setSelect(true);
                    } else {
                        bean.setSelect(false);
                        holder.imageView.clearColorFilter();
                    }
                }
            });
            // Runs after the new listener is attached, so restoring the saved state also sets or
            // clears the overlay through that listener.
            holder.checkBox.setChecked(bean.isSelect());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so clearSelectData later removes entries
     * from that same list.
     */
    public void setNewData(List<AlbumBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Flags only content beans, so title rows never enter getSelectData through this path.
     */
    public void setSelectAll(boolean isSelect) {
        for (AlbumBean bean : data) {
            if (bean.getViewType() == VIEW_TYPE_CONTENT) {
                bean.setSelect(isSelect);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilt on each call from the beans' flags, so it reflects both checkbox taps and
     * setSelectAll; the result is a new list.
     */
    public List<AlbumBean> getSelectData() {
        List<AlbumBean> selectData = new ArrayList<>();
        for (AlbumBean bean : data) {
            if (bean.isSelect())
                selectData.add(bean);
        }
        return selectData;
    }

    /**
     * Removes selected beans in place through the iterator, which avoids
     * ConcurrentModificationException; no notify is issued here, so the view refresh is left to
     * the caller.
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
        // Reacts only to type 0; any switch into or out of edit mode clears every selection before
        // rebinding.
        if (type == EditListenerUtils.PHOTO) {
            this.isEdit = isEdit;
            for (AlbumBean bean : data)
                bean.setSelect(false);
            notifyDataSetChanged();
        }
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTv;

        TitleViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.title_tv);
        }
    }

    static class ContentViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private CheckBox checkBox;
        private TextView nameTv;

        ContentViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_civ);
            checkBox = itemView.findViewById(R.id.select_cb);
            nameTv = itemView.findViewById(R.id.name_tv);
            // Setting.showImageName is read once, when the holder is created, so a later change
            // shows only on newly created holders.
            if (Setting.showImageName) {
                nameTv.setVisibility(View.VISIBLE);
            } else {
                nameTv.setVisibility(View.GONE);
            }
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
