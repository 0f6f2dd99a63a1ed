/*
 * Factory returning a new FastOutSlowInInterpolator on each call, so callers never share an
 * instance.
 */
package com.tallario.swiperefresh;

import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.Interpolator;

/**
 * The easing of the refresh drawing: starts fast, settles slowly.
 */
final class Interpolators {

    static Interpolator create() {
        return new FastOutSlowInInterpolator();
    }
}
