// Stand-in for the Umeng push preferences (MessageSharedPrefs): keeps whether push is on.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class MessageSharedPrefs {
    private static MessageSharedPrefs instance;

    private final SharedPreferences prefs;

    private MessageSharedPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("umeng_push_standin", Context.MODE_PRIVATE);
    }

    public static synchronized MessageSharedPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new MessageSharedPrefs(context);
        }
        return instance;
    }

    public void setIsEnabled(boolean enabled) {
        prefs.edit().putBoolean("enabled", enabled).apply();
    }

    boolean isEnabled() {
        return prefs.getBoolean("enabled", true);
    }

    String getRegistrationId() {
        return prefs.getString("device_token", null);
    }

    void setRegistrationId(String token) {
        prefs.edit().putString("device_token", token).apply();
    }
}
