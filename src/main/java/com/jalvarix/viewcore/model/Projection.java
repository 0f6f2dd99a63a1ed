package com.jalvarix.viewcore.model;

public class Projection {

    private static final float EYE_OFFSET = 0.032f;

    public static float getEyeOffset() {
        return EYE_OFFSET;
    }
}
