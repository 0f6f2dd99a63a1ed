/*
 * Reports screen-mode page views and custom events through MojingReport. Each apply method starts
 * a named page for a mode or feature and then calls onResume; its reset partner ends the page of
 * the same name and calls onPause. Callers should pair them with identical arguments, or the
 * started and ended names will differ. reportVideoView and reportEvent send JSON payloads built
 * with JsonUtil, each tagged with sdkVersion 1.0.
 */
package com.mj.sdk.playsdk.helper;

import android.content.Context;

import com.cyveto.mojing.MojingReport;
import com.mj.sdk.playsdk.config.PlayConfig;

import java.util.HashMap;
import java.util.Map;

public class SdkTracker {

    /**
     * Mode 0 is half, 1 is full, 2 is double; any other mode records no name but MojingReport.onResume(context)
     * still runs.
     */
    public static void applyDisplayMode(Context context, int mode) {
        switch (mode) {
            case 0:
                MojingReport.onPageStart("half_video");
                break;
            case 1:
                MojingReport.onPageStart("full_video");
                break;
            case 2:
                MojingReport.onPageStart("double_video");
                break;
            default:
                break;
        }
        MojingReport.onResume(context);
    }

    /**
     * Mirrors applyDisplayMode with MojingReport.onPageEnd and onPause; pass the same mode used when applying.
     */
    public static void resetDisplayMode(Context context, int mode) {
        switch (mode) {
            case 0:
                MojingReport.onPageEnd("half_video");
                break;
            case 1:
                MojingReport.onPageEnd("full_video");
                break;
            case 2:
                MojingReport.onPageEnd("double_video");
                break;
            default:
                break;
        }
        MojingReport.onPause(context);
    }

    /**
     * Same mapping as applyDisplayMode with picture names: 0 gives half_pic, 1 full_pic, 2
     * double_pic; any other mode starts no page but still calls onResume.
     */
    public static void applyPicDisplayMode(Context context, int mode) {
        switch (mode) {
            case 0:
                MojingReport.onPageStart("half_pic");
                break;
            case 1:
                MojingReport.onPageStart("full_pic");
                break;
            case 2:
                MojingReport.onPageStart("double_pic");
                break;
            default:
                break;
        }
        MojingReport.onResume(context);
    }

    /**
     * Ends the picture page chosen by mode and calls onPause; pass the mode given to
     * applyPicDisplayMode.
     */
    public static void resetPicDisplayMode(Context context, int mode) {
        switch (mode) {
            case 0:
                MojingReport.onPageEnd("half_pic");
                break;
            case 1:
                MojingReport.onPageEnd("full_pic");
                break;
            case 2:
                MojingReport.onPageEnd("double_pic");
                break;
            default:
                break;
        }
        MojingReport.onPause(context);
    }

    /**
     * isVideo picks the video or picture name before MojingReport.onResume(context) runs.
     */
    public static void applyPutInMojing(Context context, boolean isVideo) {
        if (isVideo) {
            MojingReport.onPageStart("putInMojing_video");
        } else {
            MojingReport.onPageStart("putInMojing_pic");
        }
        MojingReport.onResume(context);
    }

    /**
     * Ends the page started by applyPutInMojing for the same isVideo value, then calls onPause.
     */
    public static void resetPutInMojing(Context context, boolean isVideo) {
        if (isVideo) {
            MojingReport.onPageEnd("putInMojing_video");
        } else {
            MojingReport.onPageEnd("putInMojing_pic");
        }
        MojingReport.onPause(context);
    }

    /**
     * isVideo picks the video or picture name before MojingReport.onResume(context) runs.
     */
    public static void applyChangeMojing(Context context, boolean isVideo) {
        if (isVideo) {
            MojingReport.onPageStart("changeMojing_video");
        } else {
            MojingReport.onPageStart("changeMojing_pic");
        }
        MojingReport.onResume(context);
    }

    /**
     * Ends the page started by applyChangeMojing for the same isVideo value, then calls onPause.
     */
    public static void resetChangeMojing(Context context, boolean isVideo) {
        if (isVideo) {
            MojingReport.onPageEnd("changeMojing_video");
        } else {
            MojingReport.onPageEnd("changeMojing_pic");
        }
        MojingReport.onPause(context);
    }

    /**
     * Collects the seven arguments under keys matching their names plus sdkVersion, and sends the
     * JSON as one VV event with the literal 2 in the slot where reportEvent passes
     * PlayConfig.DEFAULT_CHANNEL.
     */
    public static void reportVideoView(String title, String URL, String vvtype, String utime3, String ptime, String sceenType, String resType) {
        Map<String, String> map = new HashMap();
        map.put("title", title);
        map.put("URL", URL);
        map.put("vvtype", vvtype);
        map.put("utime3", utime3);
        map.put("ptime", ptime);
        map.put("sceenType", sceenType);
        map.put("resType", resType);
        map.put("sdkVersion", "1.0");
        MojingReport.onEvent("VV", "2", JsonUtil.toJson((Object) map), 0.0F, "", 0.0F);
    }

    /**
     * Adds sdkVersion to the caller's own map, overwriting any value already there, so the change
     * stays visible to the caller after the call.
     */
    public static void reportEvent(String eventName, HashMap<String, String> eventData) {
        eventData.put("sdkVersion", "1.0");
        // Only eventName and the JSON vary between calls; the trailing arguments are the same
        // fixed values used by reportVideoView.
        MojingReport.onEvent(eventName, PlayConfig.DEFAULT_CHANNEL, JsonUtil.toJson((Object) eventData), 0.0F, "", 0.0F);
    }

}
