/*
 * Builds one text tab per page of a ViewPager's adapter and keeps the strip in step with the
 * pager. A page change colours the selected tab, scrolls it to the middle and moves the underline
 * drawn in onDraw. Tapping a tab reports its title and then turns the pager, which reports the new
 * position in turn. Call setViewPager before any tab is tapped, because taps use the pager
 * directly.
 */
package com.tallario.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallario.R;
import com.tallario.listener.CategoryTabListener;

/**
 * A scrolling row of category tabs that follows a ViewPager.
 */
public class CategoryTabStrip extends HorizontalScrollView {
    /**
     * The only child of the scroll view; tab positions are indexes into it.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int tabPadding;
    private final int selectedColor;
    private final int normalColor = Color.parseColor("#666666");
    private ViewPager viewPager;
    private CategoryTabListener categoryTabListener;
    /**
     * Index of the underlined tab; onDraw reads it, and selectTab is the only writer.
     */
    private int currentPosition = 0;

    /**
     * One final instance, so the same object can be removed from the old pager when a new one is
     * set.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            if (categoryTabListener != null) {
                categoryTabListener.onTabSelected(position);
            }
        }
    };

    public CategoryTabStrip(Context context) {
        this(context, null);
    }

    public CategoryTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // Scroll views skip onDraw by default; without this the underline would never be drawn.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(2);
        tabPadding = dp(12);
        selectedColor = getResources().getColor(R.color.actionbar_bg);
        indicatorPaint.setColor(selectedColor);
    }

    /**
     * Converts dp to pixels and truncates, e.g. 2dp at density 1.5 gives 3 px, and 12dp at density
     * 3 gives 36 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setCategoryTabListener(CategoryTabListener listener) {
        this.categoryTabListener = listener;
    }

    /**
     * The pager must not be null: it is used right after being stored.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds every tab from the adapter; call it again after the page count or titles change. A
     * null title shows as empty. With no pager or adapter the strip is emptied, and selectTab(0)
     * only records the position.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        selectTab(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // The listener gets the title before the pager turns, so onTabTitle always comes before
        // any onTabSelected from the page change.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryTabListener != null) {
                    categoryTabListener.onTabTitle(((TextView) v).getText().toString());
                }
                viewPager.setCurrentItem(position);
            }
        });
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Jumps without animation and selects the tab itself, so the strip is right even if the pager
     * reports no page change.
     */
    public void setInitViewPagerNo(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position, false);
        }
        selectTab(position);
    }

    public void updateTabTitle(int position, String title) {
        // Positions outside the current tabs are ignored rather than failing.
        if (position >= 0 && position < tabsContainer.getChildCount()) {
            ((TextView) tabsContainer.getChildAt(position)).setText(title);
        }
    }

    /**
     * Colours every tab, then scrolls and redraws. An out-of-range position colours nothing and
     * leaves no underline, because onDraw finds no child there.
     */
    private void selectTab(final int position) {
        currentPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? selectedColor : normalColor);
        }
        // Posted so it runs after pending layout, when the tab's left and width are known. With a
        // strip 360 px wide and a tab at left 500, width 80, it scrolls to 500 - 140 = 360,
        // centring the tab. For a first tab the negative target is clamped to 0.
        post(new Runnable() {
            @Override
            public void run() {
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab != null) {
            // The underline is inset by tabPadding on both sides, so it spans the text and not the
            // padding. For example, a tab from 100 to 200 with 36 px padding gives an underline
            // from 136 to 164, indicatorHeight tall at the bottom edge.
            canvas.drawRect(tab.getLeft() + tabPadding, getHeight() - indicatorHeight,
                    tab.getRight() - tabPadding, getHeight(), indicatorPaint);
        }
    }
}
