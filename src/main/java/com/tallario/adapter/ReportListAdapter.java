/*
 * Lists ReportBean reasons as horizontal rows, each a name and a checkbox icon. A bean whose state
 * is 1 is ticked and shown in the action-bar colour with the checked icon. A tap on a row is not
 * handled here: it goes to onItemChildClickListener with the position, the row and the parent, and
 * that listener has to change state and refresh for the tick to show.
 */
package com.tallario.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallario.R;
import com.tallario._bean.ReportBean;

import java.util.List;

/**
 * Shows the report reasons as rows that can be ticked.
 */
public class ReportListAdapter extends BaseListAdapter<ReportBean> {

    public ReportListAdapter(List<ReportBean> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled row is assumed to have been built below, with the name as child 0 and the
        // icon as child 1.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                    context.getResources().getDisplayMetrics());
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            TextView nameText = new TextView(context);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // Width 0 with weight 1 lets the name take all the free width and pushes the icon to
            // the row's end.
            row.addView(nameText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.addView(new ImageView(context));
        }
        ReportBean bean = getItem(position);
        TextView nameText = (TextView) row.getChildAt(0);
        nameText.setText(bean.name);
        // Only state 1 counts as ticked; any other value is drawn unticked.
        nameText.setTextColor(bean.state == 1 ? context.getResources().getColor(R.color.actionbar_bg)
                : Color.parseColor("#333333"));
        ((ImageView) row.getChildAt(1)).setImageResource(bean.state == 1 ? R.drawable.icon50_checkbox_on
                : R.drawable.icon50_checkbox);
        // The listener is set again on every bind, so a recycled row reports its current position
        // rather than the one it was built for.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (onItemChildClickListener != null) {
                    onItemChildClickListener.onItemChildClick(position, v, parent);
                }
            }
        });
        return row;
    }
}
