/*
 * Renders each eye into an SDK-provided texture through one shared framebuffer object, then hands
 * both textures to MojingSDK to draw. Per frame, bindEye runs for each eye to attach that eye's
 * texture and set the viewport from its size, then unbindAndDraw detaches it, restores the default
 * framebuffer and draws. resize must run on the GL thread before bindEye so that framebufferId
 * holds a generated name.
 */
package com.jalvarix.framebuffer;

import android.opengl.GLES20;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.TextureInfo;

import java.nio.IntBuffer;

public class EyeFramebuffer {
    /**
     * Indexed by eye 0 or 1; holds the texture ids from the last bindEye call for each eye, which
     * unbindAndDraw reads.
     */
    private int[] textureIds = {0,0};
    private int framebufferId;
    private static EyeFramebuffer instance;
    private int width = 0;
    private int height = 0;

    public EyeFramebuffer() {
        reset();
    }

    public static EyeFramebuffer getInstance() {
        if (instance == null) instance = new EyeFramebuffer();
        return instance;
    }

    public void resize(int _width, int _height) {
        framebufferId = createFramebuffer();
    }

    private void reset() {
        // Stays -1 until resize generates a framebuffer.
        framebufferId = -1;
    }

    public void bindEye(int eye) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        // The SDK's eye index is one-based, so eye 0 requests texture 1.
        TextureInfo textureInfo = MojingSDK.getEyeTexture(eye + 1);
        textureIds[eye] = textureInfo.textureId;
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureIds[eye], 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearColor(0, 0, 0, 0);
        // Size of the last bound eye's texture, reported by getWidth and getHeight.
        width = textureInfo.width;
        height = textureInfo.height;
        GLES20.glViewport(0, 0, width, height);
    }

    public void unbindAndDraw() {
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Draws only when both stored ids name live textures; otherwise the framebuffer is deleted
        // and a new one generated, and nothing is shown this frame.
        if(GLES20.glIsTexture(textureIds[0]) && GLES20.glIsTexture(textureIds[1])) {
            MojingSDK.DrawTexture(textureIds[0], textureIds[1]);
        }else{
            GLES20.glDeleteFramebuffers(1, new int[]{framebufferId}, 0);
            framebufferId = createFramebuffer();
        }
    }

    /**
     * Needs a current GL context; returns the single generated name.
     */
    private static int createFramebuffer() {
        final IntBuffer buffer = IntBuffer.allocate(1);
        GLES20.glGenFramebuffers(1, buffer);
        return buffer.get(0);
    }

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

}
