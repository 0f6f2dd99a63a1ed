// Stand-in for the Tencent live push settings (TXLivePushConfig): with no encoder here, the settings take no effect.
package com.tencent.rtmp;

import android.graphics.Bitmap;

/**
 * Every setter here ignores its arguments and keeps nothing, unlike Tencent's TXLivePushConfig,
 * which stores each setting for the pusher to read.
 */
public class TXLivePushConfig {
    public void setVideoResolution(int resolution) {
    }

    public void setVideoBitrate(int bitrate) {
    }

    public void setMaxVideoBitrate(int bitrate) {
    }

    public void setMinVideoBitrate(int bitrate) {
    }

    public void setAutoAdjustBitrate(boolean auto) {
    }

    public void setAutoAdjustStrategy(int strategy) {
    }

    public void setHardwareAcceleration(int mode) {
    }

    public void setHomeOrientation(int orientation) {
    }

    public void setPauseImg(Bitmap bitmap) {
    }

    public void setPauseImg(int time, int fps) {
    }

    public void setPauseFlag(int flag) {
    }

    public void setTouchFocus(boolean touchFocus) {
    }

    public void setFrontCamera(boolean front) {
    }

    public void setBeautyFilter(int beautyLevel, int whiteningLevel) {
    }

    public void setCustomModeType(int type) {
    }

    public void enableNearestIP(boolean enable) {
    }

    public void enablePureAudioPush(boolean enable) {
    }
}
