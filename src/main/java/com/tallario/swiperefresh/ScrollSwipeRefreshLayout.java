/*
 * Overrides the pull check. When a view has been set through setViewGroup, the child counts as
 * able to scroll up whenever that view's scrollY is above zero, and the layout then starts no
 * refresh. With no view set, the default check applies.
 */
package com.tallario.swiperefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Pull-to-refresh around a view that scrolls by itself (the article's web view): a pull starts a
 * refresh only while that view is scrolled to its top.
 */
public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout {
	private ViewGroup viewGroup;

	public ScrollSwipeRefreshLayout(Context context) {
		super(context);
	}

	public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewGroup(ViewGroup viewGroup) {
		this.viewGroup = viewGroup;
	}

	@Override
	public boolean canChildScrollUp() {
		return viewGroup != null ? viewGroup.getScrollY() > 0 : super.canChildScrollUp();
	}
}
