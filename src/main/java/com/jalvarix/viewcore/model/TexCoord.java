/*
 * Immutable pair of floats; both are final and set only in the constructor.
 */
package com.jalvarix.viewcore.model;

/**
 * A texture coordinate (u, v).
 */
public class TexCoord {

    private final float u;
    private final float v;

    public TexCoord(float u, float v) {
        this.u = u;
        this.v = v;
    }

    public float getU() {
        return u;
    }

    public float getV() {
        return v;
    }
}
