/*
 * Base for list adapters that keep their rows in a list. It supplies getCount, getItem and
 * getItemId from that list. Subclasses write getView and may report clicks on parts of a row
 * through OnItemChildClickListener.
 */
package com.tallario.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items, with a listener for clicks on a row's parts.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> items;
    protected Context context;
    protected OnItemChildClickListener onItemChildClickListener;

    public interface OnItemChildClickListener {
        void onItemChildClick(int pos, View view, ViewGroup parent);
    }

    public BaseListAdapter(List<T> items, Context context) {
        // A null list becomes an empty one, so getCount never meets null.
        this.items = items == null ? new ArrayList<T>() : items;
        this.context = context;
    }

    public void setItems(List<T> items) {
        // Keeps the caller's list itself, not a copy, then asks the attached views to redraw.
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.onItemChildClickListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }
}
