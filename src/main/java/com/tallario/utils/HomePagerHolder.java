/*
 * Plain public field bundle for the views of one home list row, with no behaviour of its own. Many
 * views come in pairs, one name with and one without a "1" suffix, and there are four numbered
 * image views plus three image group layouts.
 */
package com.tallario.utils;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HomePagerHolder {
	public TextView tvTitle;// 标题 
	public TextView tvSubTitle;// 内容 
	public TextView tvType;// 种类
	public TextView tvType1;// 种类
	public TextView tvTime;
	public TextView tvTime1;
	public TextView tvReplyCounts;
	public TextView tvReplyCounts1;
	public TextView tvPraiseCounts;
	public TextView tvPraiseCounts1;
	public ImageView ivImage;
	public RelativeLayout rlGroup;
	public RelativeLayout rlGroup1;
	public ImageView ivGroupItem0;
	public ImageView ivGroupItem1;
	public ImageView ivGroupItem2;
	public ImageView ivGroupItem3;
	public LinearLayout llImagesGroup2;
	public LinearLayout llImagesGroup;
	public LinearLayout llImagesGroup1;
	//组图栏
	public RelativeLayout rl_newbottomView;
	
	
}
