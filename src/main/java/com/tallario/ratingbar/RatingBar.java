/*
 * Platform rating bar fixed to whole-star steps; getStarProgress truncates the float rating, e.g.
 * 4.0 gives 4.
 */
package com.tallario.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The star score of a think-tank report: whole stars, read back as an int.
 */
public class RatingBar extends android.widget.RatingBar {

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStepSize(1);
    }

    public int getStarProgress() {
        return (int) getRating();
    }
}
