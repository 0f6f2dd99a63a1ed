/*
 * Holds the five text views shared by the list item layouts, looked up by id once so binding code
 * reuses them instead of searching the item view again.
 */
package com.tallario.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallario.R;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public TextView readView;
    public TextView nameView;
    public TextView timeView;
    public TextView bottomRightView;
    public TextView titleView;
    /**
     * All five lookups run whatever findChild is, and a view missing from the inflated layout
     * leaves its field null.
     */
    public BaseViewHolder(View view, boolean findChild){
        super(view);
        readView = (TextView) view.findViewById(R.id.tv_read);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        bottomRightView = (TextView) view.findViewById(R.id.tv_bottom_right);
        titleView = (TextView) view.findViewById(R.id.tv_title);
    }
}
