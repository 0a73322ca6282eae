package com.bravetra.listener;

/**
 * Called by RefreshLayout when a refresh starts (pull or setRefreshing(true)).
 */
public interface OnRefreshListener {
    void onRefresh();
}
