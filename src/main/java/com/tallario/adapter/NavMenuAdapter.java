/*
 * Fills a list widget with MenuBean.DataEntity entries, one plain TextView per row showing the
 * entry's name. A row is built in code only when no recycled view is passed in; a reused row just
 * gets new text, because padding, size and colour never differ between entries.
 */
package com.tallario.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallario._bean.MenuBean;

import java.util.List;

/**
 * Shows the navigation menu's entries as rows of text.
 */
public class NavMenuAdapter extends BaseAdapter {
    private final Context context;
    private final List<MenuBean.DataEntity> items;

    public NavMenuAdapter(Context context, List<MenuBean.DataEntity> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives no rows, so getItem and getView are never asked for a position.
        return items == null ? 0 : items.size();
    }

    @Override
    public MenuBean.DataEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow the order of the list and change when it changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on every recycled view having been made by this method as a TextView.
        TextView text = (TextView) convertView;
        if (text == null) {
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            text = new TextView(context);
            text.setPadding(padding, padding, padding, padding);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setTextColor(Color.parseColor("#333333"));
        }
        text.setText(getItem(position).name);
        return text;
    }
}
