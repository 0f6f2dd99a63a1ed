// Stand-in for the Xiaomi push client: registering gives this device a local id (kept across starts); pause/resume are only logged.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MiPushClient {
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("mipush_standin", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        // Stored at once; the real client fetches the id from Xiaomi's server and reports it
        // later.
        if (getRegId(context) == null) {
            prefs(context).edit().putString("reg_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        Logger.log("registerPush appId=" + appId + " regId=" + getRegId(context));
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("reg_id", null);
    }

    public static void pausePush(Context context, String category) {
        Logger.log("pausePush");
    }

    public static void resumePush(Context context, String category) {
        Logger.log("resumePush");
    }
}
