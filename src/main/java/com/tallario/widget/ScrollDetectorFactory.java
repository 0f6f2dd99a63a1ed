/*
 * Creates a ScrollDetectors.ScrollDetector for the view passed in.
 */
package com.tallario.widget;

import android.view.View;

public interface ScrollDetectorFactory {
    ScrollDetectors.ScrollDetector newScrollDetector(View view);
}
