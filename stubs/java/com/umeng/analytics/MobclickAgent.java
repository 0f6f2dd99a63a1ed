// Stand-in for Umeng analytics (MobclickAgent): there is no statistics service here, so nothing is sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void enableEncrypt(boolean encrypt) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
