/*
 * A compile-time float constant returned by getEyeOffset.
 */
package com.jalvarix.viewcore.model;

/**
 * Gives the eye offset for the two-eye view.
 */
public class Projection {

    private static final float EYE_OFFSET = 0.032f;

    public static float getEyeOffset() {
        return EYE_OFFSET;
    }
}
