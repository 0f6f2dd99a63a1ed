package com.mj.sdk.playsdk.helper;

import android.content.Context;

import com.cyveto.mojing.c_2;
import com.mj.sdk.playsdk.config.PlayConfig;

import java.util.HashMap;
import java.util.Map;

public class SdkTracker {

    /**
     * Mode 0 is half, 1 is full, 2 is double; any other mode records no name but c_2.a(context)
     * still runs.
     */
    public static void applyDisplayMode(Context context, int mode) {
        switch (mode) {
            case 0:
                c_2.a("half_video");
                break;
            case 1:
                c_2.a("full_video");
                break;
            case 2:
                c_2.a("double_video");
                break;
            default:
                break;
        }
        // Called after the mode name is set, so it must stay after the switch.
        c_2.a(context);
    }

    /**
     * Mirrors applyDisplayMode with c_2.b; pass the same mode used when applying.
     */
    public static void resetDisplayMode(Context context, int mode) {
        switch (mode) {
            case 0:
                c_2.b("half_video");
                break;
            case 1:
                c_2.b("full_video");
                break;
            case 2:
                c_2.b("double_video");
                break;
            default:
                break;
        }
        c_2.b(context);
    }

    /**
     * Picture variant of applyDisplayMode using the same 0, 1, 2 mode codes.
     */
    public static void applyPicDisplayMode(Context context, int mode) {
        switch (mode) {
            case 0:
                c_2.a("half_pic");
                break;
            case 1:
                c_2.a("full_pic");
                break;
            case 2:
                c_2.a("double_pic");
                break;
            default:
                break;
        }
        c_2.a(context);
    }

    public static void resetPicDisplayMode(Context context, int mode) {
        switch (mode) {
            case 0:
                c_2.b("half_pic");
                break;
            case 1:
                c_2.b("full_pic");
                break;
            case 2:
                c_2.b("double_pic");
                break;
            default:
                break;
        }
        c_2.b(context);
    }

    /**
     * isVideo picks the video or picture name before c_2.a(context) runs.
     */
    public static void applyPutInMojing(Context context, boolean isVideo) {
        if (isVideo) {
            c_2.a("putInMojing_video");
        } else {
            c_2.a("putInMojing_pic");
        }
        c_2.a(context);
    }

    /**
     * Pair with applyPutInMojing using the same isVideo value.
     */
    public static void resetPutInMojing(Context context, boolean isVideo) {
        if (isVideo) {
            c_2.b("putInMojing_video");
        } else {
            c_2.b("putInMojing_pic");
        }
        c_2.b(context);
    }

    /**
     * isVideo picks the video or picture name before c_2.a(context) runs.
     */
    public static void applyChangeMojing(Context context, boolean isVideo) {
        if (isVideo) {
            c_2.a("changeMojing_video");
        } else {
            c_2.a("changeMojing_pic");
        }
        c_2.a(context);
    }

    public static void resetChangeMojing(Context context, boolean isVideo) {
        if (isVideo) {
            c_2.b("changeMojing_video");
        } else {
            c_2.b("changeMojing_pic");
        }
        c_2.b(context);
    }

    /**
     * All fields go into one JSON payload; null values are placed in the map as given.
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
        // A fixed SDK version tag is attached to every view report.
        map.put("sdkVersion", "1.0");
        c_2.a("VV", "2", JsonUtil.toJson((Object) map), 0.0F, "", 0.0F);
    }

    /**
     * eventData is modified in place by adding sdkVersion; a null map throws NullPointerException.
     */
    public static void reportEvent(String eventName, HashMap<String, String> eventData) {
        eventData.put("sdkVersion", "1.0");
        c_2.a(eventName, PlayConfig.DEFAULT_CHANNEL, JsonUtil.toJson((Object) eventData), 0.0F, "", 0.0F);
    }

}
