package com.tallario.widget;

public interface OnLoadMoreListener {
    void onLoadMore();
}
