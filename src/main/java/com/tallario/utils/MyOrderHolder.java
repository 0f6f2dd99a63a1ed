/*
 * Plain holder of one list row's views: public fields with no logic. Whatever builds the row
 * assigns them, so each stays null until then, and the numbered fields are separate views, not
 * aliases.
 */
package com.tallario.utils;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Row views of the older version's MyOrderFragment list.
 */
public class MyOrderHolder {
	public RelativeLayout rlOrder0;
	public TextView tvName;
	public TextView tvTitle1;
	public TextView tvTitle2;
	public ImageView ivIcon;
	public TextView tvReplyCounts1;
	public TextView tvReplyCounts2;
	public TextView tvPraiseCounts1;
	public TextView tvPraiseCounts2;
	public TextView tvTime1;
	public TextView tvTime2;
	public ImageView ivImage1;
	public ImageView ivImage2;
	public RelativeLayout rlOrder1;
	public RelativeLayout rlOrder2;
}
