package com.jalvarix.viewcore.view;

import android.content.Context;

/**
 * Shows a five-dot rating built from child images whose resources are the three colour ids.
 */
public class StarRatingBar extends LinearLayout2 {
	
	private float spacing = 2;
	private float dotWidth = 30;
	private float dotHeight = 30;
	private int fullColor = 0;
	private int halfColor = 0;
	private int emptyColor = 0;
	private Context context;

	public StarRatingBar(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Set the size of a single dot.
	 * @param dotWidth
	 * @param dotHeight
	 */
	public void translateBase(float dotWidth, float dotHeight) {
		this.dotWidth = dotWidth;
		this.dotHeight = dotHeight;
	}
	
	public void setSpacing(float spacing) {
		this.spacing = spacing;
	}
	
	public void setColors(int full, int half, int empty) {
		fullColor = full;
		halfColor = half;
		emptyColor = empty;
	}
	
	public void populate(float amount) {
		// All three resources must be set; any zero id makes this a no-op.
		if (fullColor==0 || halfColor==0 || emptyColor==0) return;
		// A later call replaces the dots of the one before.
		removeAllChildren();
		
		// Five dots with four gaps, e.g. 5*30 + 4*2 = 158 wide.
		resize(dotWidth * 5 + spacing * 4, dotHeight);
		
		// Every 2 points fill one of the five dots; a remainder of at least 0.5 adds a half dot.
		int full = (int)(amount/2);
		// Caps full dots at five; a half dot is still checked afterwards and only the empty dots
		// stop at five.
		if (full>5) full = 5;
		int count = 0;
		for (int i=1; i<=full; i++) {
			ImageView2 view = new ImageView2(context);
			view.setBounds(0, 0, dotWidth, dotHeight);
			view.setResourceId(fullColor);
			if (i!=1) view.setMargin(spacing, 0, 0, 0);
			addChild(view);
			count ++;
		}
		
		// Example: amount 7 gives 3 full dots, 7%2 = 1 adds a half dot, then 1 empty dot.
		if ((amount%2)>=0.5f) {
			ImageView2 view = new ImageView2(context);
			view.setBounds(0, 0, dotWidth, dotHeight);
			view.setResourceId(halfColor);
			if (count!=0) view.setMargin(spacing, 0, 0, 0);
			addChild(view);
			count ++;
		}
		
		if (count<5) {
			for (int i=0; i<5-count; i++) {
				ImageView2 view = new ImageView2(context);
				view.setBounds(0, 0, dotWidth, dotHeight);
				view.setResourceId(emptyColor);
				// The first dot in the row gets no leading gap.
				if (count+i!=0) view.setMargin(spacing, 0, 0, 0);
				addChild(view);
			}
		}
	}

}
