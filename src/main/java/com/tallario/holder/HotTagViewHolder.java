/*
 * Caches a navigation label and a separator view from one tag item layout, looked up by id once
 * when the holder is built.
 */
package com.tallario.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallario.R;

public class HotTagViewHolder extends RecyclerView.ViewHolder {
    public TextView navText;
    public View splitView;
    public HotTagViewHolder(View view){
        super(view);
        navText = (TextView) view.findViewById(R.id.nav_tv);
        splitView = view.findViewById(R.id.split);
    }
}
