/*
 * Shows a row of page dots that is rebuilt on each page change. setPageCount stores how many dots
 * to draw, and setCurrentPage then replaces every child with that many ImageViews. The current
 * page gets the larger drawable at 8dp, and the others get the smaller one at 6dp.
 */
package com.tallario.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tallario.R;

public class PositionBar extends LinearLayout{
	private int photoCount;
	private LayoutParams params, otherparams;
	private Context mContext;

	public PositionBar(Context context) {
		super(context);
		init(context);
	}
	
	public PositionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private void init(Context context) { 
		mContext = context;
		// One LayoutParams instance per size is built once here and shared by every dot of that
		// size.
		params = new android.widget.LinearLayout.LayoutParams(dip2px(context, 8),dip2px(context, 8));
		params.gravity = Gravity.CENTER_VERTICAL;  
		otherparams = new android.widget.LinearLayout.LayoutParams(dip2px(context, 6),dip2px(context, 6));
		otherparams.gravity = Gravity.CENTER_VERTICAL;
	}
	public void setPageCount(int count) {
		// Only stores the count; nothing is redrawn until setCurrentPage is called.
		photoCount = count;
	}

	public void setCurrentPage(int currentPageIndex) {
		// Clears old dots so that repeated calls do not stack up rows.
		this.removeAllViews();
		int dimbig = R.drawable.dimbig;
		int dimsmall = R.drawable.dimsmall;
		int padding = dip2px(getContext(), 2);   
		for (int i = 0; i < photoCount; i++) {
			ImageView img = new ImageView(mContext);  
			img.setPadding(padding, 0, padding, 0);
			// An index outside 0..photoCount-1 matches no dot, so every dot shows as small.
			if (currentPageIndex == i) {
				img.setImageResource(dimbig);
				img.setLayoutParams(params);
			} else {
				img.setImageResource(dimsmall); 
				img.setLayoutParams(otherparams);
			}
			this.addView(img); 
		}
	}
}
