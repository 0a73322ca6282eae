/*
 * Recycler adapter over a fixed array of filter types. Each row shows the type's thumbnail, its
 * name, and a background colour looked up through FilterTypeHelper, plus a mark when its position
 * is the selected one, which starts at 0. A tap moves the mark by rebinding the old and new rows,
 * then reports the tapped type to the listener, even when that row was already marked.
 */
package com.valdelix.macrochip.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.macrochip.R;
import com.valdelix.macrochip.helper.FilterTypeHelper;

/**
 * The filter strip: each type with its thumbnail, name and colour; the picked one is marked (the
 * first at the start) and reported to the listener.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

    public interface onFilterChangeListener {
        void onFilterChanged(FilterType filterType);
    }

    private final Context mContext;
    private final FilterType[] mFilterTypes;
    /**
     * Index into mFilterTypes; with an empty array it matches no row.
     */
    private int mSelected = 0;
    private onFilterChangeListener mOnFilterChangeListener;

    public FilterAdapter(Context context, FilterType[] filterTypes) {
        mContext = context;
        mFilterTypes = filterTypes;
    }

    public void setOnFilterChangeListener(onFilterChangeListener onFilterChangeListener) {
        mOnFilterChangeListener = onFilterChangeListener;
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(mContext).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(final FilterHolder holder, int position) {
        FilterType filterType = mFilterTypes[position];
        holder.thumbImage.setImageResource(FilterTypeHelper.FilterType2Thumb(filterType));
        holder.thumbName.setText(FilterTypeHelper.FilterType2Name(filterType));
        holder.thumbName.setBackgroundColor(ContextCompat.getColor(mContext, FilterTypeHelper.FilterType2Color(filterType)));
        // Set both ways because holders are reused; leaving GONE unset would keep a stale mark on
        // a recycled row.
        holder.thumbSelected.setVisibility(position == mSelected ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at click time, since the bound position can be out
                // of date after list changes. NO_POSITION means the holder maps to no row, so the
                // tap is ignored.
                int picked = holder.getAdapterPosition();
                // The marked one is reported again too: closing the filters resets to SOURCE.
                if (picked == RecyclerView.NO_POSITION) {
                    return;
                }
                int previous = mSelected;
                mSelected = picked;
                // Both rows are rebound so onBindViewHolder redraws the mark; picking the marked
                // row just refreshes it twice.
                notifyItemChanged(previous);
                notifyItemChanged(picked);
                // Without a listener the mark still moves, but no filter change is reported.
                if (mOnFilterChangeListener != null) {
                    mOnFilterChangeListener.onFilterChanged(mFilterTypes[picked]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFilterTypes.length;
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        final ImageView thumbImage;
        final TextView thumbName;
        final View thumbSelected;

        FilterHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.filter_thumb_image);
            thumbName = itemView.findViewById(R.id.filter_thumb_name);
            thumbSelected = itemView.findViewById(R.id.filter_thumb_selected);
        }
    }
}
