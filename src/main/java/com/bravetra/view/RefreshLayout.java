package com.bravetra.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull to refresh. Unlike SwipeRefreshLayout, setRefreshing(true) also starts the listener's refresh.
 */
public class RefreshLayout extends SwipeRefreshLayout {
    // named in full: the inherited SwipeRefreshLayout.OnRefreshListener hides an import
    private com.bravetra.listener.OnRefreshListener onRefreshListener;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // a pull by the user
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh();
                }
            }
        });
    }

    public void setOnRefreshListener(com.bravetra.listener.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        if (refreshing && onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }
}
