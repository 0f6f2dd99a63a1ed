// Stand-in for the QR scanner's camera (a device): no camera is opened; a frame put in front of it with showFrame(yuv, width, height) goes, once, to the handler that asked for the next preview frame.
package com.fenletro.app.zxing.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public final class CameraManager {

    private static CameraManager cameraManager;
    private boolean previewing;
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;
    private Handler previewHandler;
    private int previewMessage;

    private CameraManager() {
    }

    public static synchronized void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public synchronized void startPreview() {
        previewing = true;
    }

    public synchronized void stopPreview() {
        previewing = false;
        previewHandler = null;
    }

    /** Sends the next frame to handler as message what (frame in obj, width in arg1, height in arg2). */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        previewHandler = handler;
        previewMessage = what;
        deliver();
    }

    /** Puts a preview frame (its first width x height bytes the Y plane) in front of the camera. */
    public synchronized void showFrame(byte[] yuv, int width, int height) {
        frame = yuv;
        frameWidth = width;
        frameHeight = height;
        deliver();
    }

    private void deliver() {
        if (previewing && previewHandler != null && frame != null) {
            Message.obtain(previewHandler, previewMessage, frameWidth, frameHeight, frame).sendToTarget();
            previewHandler = null;
            frame = null;
        }
    }

    /** The whole frame: there is no viewfinder rectangle here. */
    public YuvLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        return new YuvLuminanceSource(data, width, height, 0, 0, width, height);
    }
}
