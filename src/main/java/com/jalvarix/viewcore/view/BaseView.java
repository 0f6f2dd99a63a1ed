/*
 * Holds the state every view shares: visibility, two scale factors, a per-eye offset and a
 * MatrixStack created with the view. Subclasses implement prepare, draw and release, and the
 * lifecycle hooks here do nothing unless overridden. During stereo drawing a subclass calls
 * applyEyeOffset on the stack's view matrix to shift it for the left or right eye.
 */
package com.jalvarix.viewcore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.Matrix;

import com.jalvarix.viewcore.model.Projection;
import com.jalvarix.viewcore.listener.ViewStateListener;
import com.jalvarix.viewcore.math.GLUtils;
import com.jalvarix.viewcore.math.MatrixStack;

public abstract class BaseView implements ViewStateListener {

    private float scaleX = 1;
    private float scaleY = 1;
    private boolean visible = true;
    /**
     * Copied from Projection once, when the view is built; after that only setEyeOffset changes
     * this field.
     */
    private float eyeOffset = Projection.getEyeOffset();
    private Context context;
    private MatrixStack matrixStack;

    public BaseView(Context context) {
        this.context = context;
        matrixStack = new MatrixStack();
    }

    protected Context getContext() {
        return context;
    }


    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }


    public MatrixStack getMatrixStack() {
        return matrixStack;
    }

    public void onAttach() {

    }

    public void onDetach() {

    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getScaleY() {
        return scaleY;
    }

    // Shifts the view matrix sideways for one eye, around the current yaw.
    @SuppressLint("FloatMath")
    protected void applyEyeOffset(float[] view, boolean leftEye) {
        double degree = 0;
        // d nears zero as view[6] nears ±1. The check below treats sqrt(d) under 0.01, meaning
        // |view[6]| above about 0.99995, as looking straight up, and then keeps degree at 0.
        float d = 1 - view[6] * view[6];
        if(Math.sqrt(d) < 0.01f) {
            // we are looking straight up
        } else {
            // Yaw from view[2] and view[10]. For example, view[2]=-1 and view[10]=0 give
            // atan2(1,0), which is 90 degrees, while view[2]=0 and view[10]=1 give 0.
            degree = Math.toDegrees(Math.atan2(-view[2], view[10]));
        }
        // Undoes the yaw, shifts along x (positive offset for the left eye, negative for the
        // right), then reapplies the yaw, so the shift is taken in the un-yawed frame. The passed
        // array is changed in place.
        Matrix.rotateM(view, 0, (float)-degree, 0, 1f, 0);
        if (leftEye) {
            Matrix.translateM(view, 0, eyeOffset, 0, 0);
        } else {
            Matrix.translateM(view, 0, -eyeOffset, 0, 0);
        }
        Matrix.rotateM(view, 0, (float)degree, 0, 1f, 0);
    }

    public float getEyeOffset() {
        return eyeOffset;
    }

    public void setEyeOffset(float eyeOffset) {
        this.eyeOffset = eyeOffset;
    }

    protected void deleteTexture(int textureId) {
        GLUtils.deleteTexture(textureId);
    }

    public abstract void release();

    public abstract void prepare();

    public abstract void draw(final boolean vrMode);


}
