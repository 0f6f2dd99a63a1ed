/*
 * A ViewPager whose swiping is off until setPagingEnabled(true). While it is off, the pager
 * neither handles nor intercepts touches, so pages change only through code.
 */
package com.tallario._widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    /**
     * Starts false, so a new pager ignores swipes.
     */
    private boolean pagingEnabled = false;
    
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.pagingEnabled ? super.onTouchEvent(ev) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.pagingEnabled ? super.onInterceptTouchEvent(ev) : false;
    }
    
    public void setPagingEnabled(boolean b) {
        this.pagingEnabled = b;
    }
    
}
