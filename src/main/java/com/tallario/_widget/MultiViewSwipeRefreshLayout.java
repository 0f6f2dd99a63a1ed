/*
 * Pull-to-refresh layout that decides whether its content can scroll up by asking a child picked
 * by id from its attributes, and that stays out of a gesture once it moves sideways past the touch
 * slop. The child is looked up again on each check until it is found. Without a found child, the
 * base class's own check applies.
 */
package com.tallario._widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import com.tallario.R;

/*
 * 在SwipeRefreshLayout的基础上进行了改进：判断竖直方向上是否可以滚动时，
 * 使用属性中指定的view，而不是拿第一个view做判断；
 * 水平滑动超过touchSlop时不拦截触摸事件
 */
public class MultiViewSwipeRefreshLayout extends SwipeRefreshLayout 
{
	private View targetView;
	private int targetViewId;
	private float touchStartX;
	private int touchSlop;
	private boolean isBeingDragged;
	
	public MultiViewSwipeRefreshLayout(Context context) 
	{
		this(context, null);
	}
	
	public MultiViewSwipeRefreshLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		ViewConfiguration config = ViewConfiguration.get(context);
		// Device-scaled distance in pixels that a touch must move before it counts as a drag.
		touchSlop = config.getScaledTouchSlop();
		this.setColorSchemeResources(   R.color.actionbar_bg, 
									    R.color.actionbar_bg,   
									    R.color.actionbar_bg, 
									    R.color.actionbar_bg);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MultiViewSwipeRefreshLayoutAttrs);
        // Attribute index 0 holds the target view's id, or 0 when it is absent.
        targetViewId = array.getResourceId(0, 0);
        // Children of an inflated layout are added after the constructor, so this lookup can come
        // back empty; ensureTargetView tries again later.
        targetView = findViewById(targetViewId);
        array.recycle();
	}	
	
	@Override
    public boolean canChildScrollUp()
    {
        boolean canScrollUp = false;

        ensureTargetView();
        // Without a found target, the base class's check decides.
        if (targetView == null)
        {
            return super.canChildScrollUp();
        }
        
        // Below API 14 a list can scroll up if its first visible item is past position 0 or its
        // first child's top sits above the top padding; other views use scrollY.
        if(Build.VERSION.SDK_INT < 14) 
        {
            if(targetView instanceof AbsListView)
            {
                final AbsListView absListView = (AbsListView) targetView;
                canScrollUp= absListView.getChildCount() > 0 
                		&& (absListView.getFirstVisiblePosition() > 0 
                		|| absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
            } 
            else 
            {
                canScrollUp = targetView.getScrollY() > 0;
            }
        } 
        else 
        {
            // Direction -1 asks whether the view can scroll toward its top.
            canScrollUp = ViewCompat.canScrollVertically(targetView, -1);
        }
        return canScrollUp;
    }
	
	private void ensureTargetView()
	{
		if (targetView == null) 
		{
            targetView = findViewById(targetViewId);
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) 
	{
		boolean result = false;
		switch (ev.getAction()) 
		{
			case MotionEvent.ACTION_DOWN:
				// Records where the gesture started across; a new DOWN also clears the sideways
				// flag.
				touchStartX = MotionEvent.obtain(ev).getX();
				isBeingDragged = false;
				break;
				
			case MotionEvent.ACTION_MOVE:
				final float x = ev.getX();
				final float dx = Math.abs(x - touchStartX);
				// Once sideways movement passes the slop, this MOVE and every later one in the
				// gesture return false without asking the base class, so the child keeps the
				// touches.
				if(isBeingDragged || dx > touchSlop) 
				{
					isBeingDragged = true;
					return result;
				}
				break;

			default:
				break;
		}
		result = super.onInterceptTouchEvent(ev);
		return result;
	}
}
