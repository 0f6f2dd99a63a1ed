/*
 * Called by RecyclerViewUpRefresh when its last rows scroll into view while no load runs.
 */
package com.tallario.widget;

/**
 * Told when a list is scrolled to its end and should load more.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
