/*
 * Immutable three-float value: x, y and z are final and set once in the constructor, so a Vector3
 * never changes after it is built.
 */
package com.jalvarix.viewcore.model;

/**
 * A point or direction in 3D space.
 */
public class Vector3 {

    private final float x;
    private final float y;
    private final float z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
