/*
 * Answers the pager's page-change callbacks by swapping indicator images, then hands each callback
 * on to a listener set through setOnPageChangeListener. The position given to onPageSelected
 * indexes the indicator list directly, so it must be a data index, not a looped pager page.
 */
package com.bigkoo.convenientbanner.listener;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Keeps indicator images in step with the selected page and forwards every event to an optional
 * listener.
 */
public class CBPageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * One image per page; the same order as the pages.
     */
    private ArrayList<ImageView> a;
    private int[] b;
    private ViewPager.OnPageChangeListener c;

    public CBPageChangeListener(ArrayList<ImageView> indicators, int[] indicatorResIds) {
        this.a = indicators;
        this.b = indicatorResIds;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        if (c != null) {
            c.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {

        // b[1] marks the selected page and b[0] all others. position must be below the number of
        // indicators.
        for (int i = 0; i < a.size(); i++) {
            a.get(position).setImageResource(b[1]);//切换图片
            if (position != i) {
                a.get(i).setImageResource(b[0]);//切换图片
            }
        }
        // The forwarded listener sees the selection after the indicators are updated.
        if (c != null) {
            c.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (c != null) {
            c.onPageScrollStateChanged(state);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Passing null stops forwarding; the indicators still update.
        this.c = listener;//处理viewpager对轮播的影响
    }
}
