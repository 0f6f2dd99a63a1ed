/*
 * Static GL ES 2.0 helpers for texture names: generate one, upload a bitmap into a new
 * linear-filtered, edge-clamped 2D texture, and delete one. Every call needs a current GL context
 * on the calling thread.
 */
package com.jalvarix.viewcore.math;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * Creates, loads and deletes GL textures.
 */
public class GLUtils {

    public static int genTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        return ids[0];
    }

    public static int loadTexture(Context context, Bitmap bitmap, boolean recycle) {
        int textureId = genTexture();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The pixels are uploaded here, which is why the bitmap can be recycled right after.
        android.opengl.GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        if (recycle) {
            bitmap.recycle();
        }
        // The new texture is left bound to GL_TEXTURE_2D.
        return textureId;
    }

    public static void deleteTexture(int textureId) {
        GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
    }
}
