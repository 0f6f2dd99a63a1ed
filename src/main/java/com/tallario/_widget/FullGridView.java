/*
 * A GridView that measures to the full height of all its rows instead of a bounded height.
 */
package com.tallario._widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class FullGridView extends GridView {

	public FullGridView(Context context) {
		super(context);
	}
	
	public FullGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FullGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// MAX_VALUE >> 2 fits inside the 30-bit size field of a MeasureSpec, so the AT_MOST limit
		// is effectively unbounded and the grid reports its whole content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, 
				MeasureSpec.AT_MOST);
		super.onMeasure(widthSpec, expandSpec);
	}
	
	
}
