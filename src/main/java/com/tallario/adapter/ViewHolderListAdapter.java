/*
 * Keeps a SparseArray from each position to the holder last bound there, so a subclass can reach a
 * shown row's holder by position. Each holder appears under at most one key. A full data-set
 * change clears the map and calls onReset.
 */
package com.tallario.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import java.util.List;

/**
 * A RecyclerView adapter that remembers the view holder bound at each position.
 */
public abstract class ViewHolderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final SparseArray<RecyclerView.ViewHolder> viewHolders = new SparseArray<RecyclerView.ViewHolder>();

    public ViewHolderListAdapter() {
        // Only onChanged, fired by notifyDataSetChanged, clears the map; item-range notices such
        // as moves or inserts leave its keys as they are.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                viewHolders.clear();
                onReset();
            }
        });
    }

    public abstract void onReset();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // indexOfValue compares by identity. If holder A was at 3 and is now rebound at 10, key 3
        // is dropped and key 10 set to A.
        int old = viewHolders.indexOfValue(holder);
        if (old >= 0) {
            viewHolders.removeAt(old);
        }
        viewHolders.put(position, holder);
        // The payload form of bind is the one RecyclerView calls; the super version passes on to
        // the two-argument onBindViewHolder that subclasses write.
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Null when nothing has been bound at that position since the last reset.
     */
    public RecyclerView.ViewHolder getViewHolder(int position) {
        return viewHolders.get(position);
    }
}
