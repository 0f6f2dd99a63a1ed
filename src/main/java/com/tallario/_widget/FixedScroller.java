/*
 * Both startScroll overloads pass fixedDuration to the base class in place of the caller's
 * duration or the default, so every scroll takes the same time.
 */
package com.tallario._widget;

import android.content.Context;
import android.widget.Scroller;

/**
 * A scroller whose page turns always take the same time.
 */
public class FixedScroller extends Scroller {
    /**
     * In milliseconds, as Scroller durations are.
     */
    private int fixedDuration = 300;

    public FixedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, fixedDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, fixedDuration);
    }
}
