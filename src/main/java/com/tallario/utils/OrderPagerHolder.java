/*
 * Plain holder of one list row's views: public fields with no logic. Whatever builds the row
 * assigns them, so each is null until then; the three ivGroupItem fields and the numbered text
 * fields are distinct views.
 */
package com.tallario.utils;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Row views of the older version's OrderListFragment list.
 */
public class OrderPagerHolder {
	public TextView tvTitle;
	public TextView tvReplyCounts;
	public TextView tvPraiseCounts;
	public TextView tvTime;
	public TextView tvReplyCounts1;
	public TextView tvPraiseCounts1;
	public TextView tvTime1;
	public ImageView ivImage;
	public LinearLayout llImagesGroup;
	public RelativeLayout rlGroup;
	public RelativeLayout rlGroup1;
	public ImageView ivGroupItem0;
	public ImageView ivGroupItem1;
	public ImageView ivGroupItem2;
}
