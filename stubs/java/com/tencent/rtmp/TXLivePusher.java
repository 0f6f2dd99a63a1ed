// Stand-in for the Tencent live pusher: keeps whether it is pushing but sends no stream, as there is no camera or encoder here.
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    private String url;

    public TXLivePusher(Context context) {
    }

    public static int[] getSDKVersion() {
        return TXRtmpApi.getSDKVersion();
    }

    public void setConfig(TXLivePushConfig config) {
    }

    public void setPushListener(ITXLivePushListener listener) {
    }

    public void startCameraPreview(TXCloudVideoView view) {
    }

    public void stopCameraPreview(boolean clearLastFrame) {
    }

    /**
     * Any url, even null, is taken and 0 is returned here, while Tencent's pusher returns a
     * negative code when it cannot start.
     */
    public int startPusher(String url) {
        this.url = url;
        return 0;
    }

    public void stopPusher() {
        url = null;
    }

    public void pausePusher() {
    }

    public void resumePusher() {
    }

    public boolean isPushing() {
        return url != null;
    }

    public void stopScreenCapture() {
    }

    public void switchCamera() {
    }

    public boolean turnOnFlashLight(boolean on) {
        return false;
    }

    public void setRenderRotation(int rotation) {
    }

    public void setVideoQuality(int quality) {
    }

    public boolean setBeautyFilter(int beautyLevel, int whiteningLevel) {
        return true;
    }

    public void setExposureCompensation(float value) {
    }

    public void setFaceSlimLevel(int level) {
    }

    public void setEyeScaleLevel(int level) {
    }

    public void setFilter(Bitmap bitmap) {
    }

    public void setMotionTmpl(String path) {
    }

    public boolean setGreenScreenFile(String path) {
        return false;
    }
}
