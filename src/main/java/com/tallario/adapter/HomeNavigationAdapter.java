/*
 * Binds a list of HomeNavigationItem to RecyclerView rows built in code: each row is a padded
 * vertical LinearLayout holding a centred text tag with a rounded-line background and a hidden
 * view with the split id. The first fixedCount positions are drawn grey and the rest dark, so the
 * caller decides where the fixed group ends. The constructor stores the caller's list itself, not
 * a copy. moveItem and removeItem only notify the RecyclerView, so the caller must change the list
 * from getItems() before calling them.
 */
package com.tallario.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallario.R;
import com.tallario._bean.HomeNavigationItem;
import com.tallario.holder.HotTagViewHolder;

import java.util.List;

/**
 * Shows the home channels as tags that can be moved and removed.
 */
public class HomeNavigationAdapter extends RecyclerView.Adapter<HotTagViewHolder> {
    private final Context context;
    private final List<HomeNavigationItem> items;
    /**
     * Count of leading positions drawn in the grey fixed colour; any position at or past it is
     * drawn dark.
     */
    private final int fixedCount;

    public HomeNavigationAdapter(Context context, List<HomeNavigationItem> items, int fixedCount) {
        this.context = context;
        this.items = items;
        this.fixedCount = fixedCount;
    }

    public List<HomeNavigationItem> getItems() {
        return items;
    }

    /**
     * Only notifies; the list is not reordered here. If the item has not already been moved in
     * getItems(), the next bind shows the old order.
     */
    public void moveItem(int from, int to) {
        notifyItemMoved(from, to);
    }

    public void removeItem(int position) {
        notifyItemRemoved(position);
    }

    @Override
    public HotTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 8 dp turned into pixels for this screen and truncated, e.g. 16 px at density 2.0; it is
        // used both around the row and above and below the text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setPadding(padding, padding, padding, padding);
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(context);
        text.setId(R.id.nav_tv);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, padding, 0, padding);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setBackgroundResource(R.drawable.btn_round_line);
        item.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        View split = new View(context);
        split.setId(R.id.split);
        split.setVisibility(View.GONE);
        item.addView(split);
        return new HotTagViewHolder(item);
    }

    @Override
    public void onBindViewHolder(HotTagViewHolder holder, int position) {
        holder.navText.setText(items.get(position).name);
        // With fixedCount 3, positions 0 to 2 get #999999 and position 3 onward gets #333333.
        holder.navText.setTextColor(position < fixedCount ? Color.parseColor("#999999") : Color.parseColor("#333333"));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, so onBindViewHolder never indexes into it.
        return items == null ? 0 : items.size();
    }
}
