package com.cyveto.mojing;

import android.content.Context;
import android.util.Log;

/**
 * Writes the VR SDK's page, resume/pause and event reports to the log.
 */
public class c_2 {

    private static final String TAG = "MojingReport";
    private static boolean debugMode = false;
    private static String currentPage = "";

    public static void a(boolean debug) {
        debugMode = debug;
    }

    public static void a(String pageName) {
        currentPage = pageName;
        report("page start: " + pageName);
    }

    public static void b(String pageName) {
        report("page end: " + pageName);
    }

    public static void a(Context context) {
        report("resume: " + context.getClass().getName() + " " + currentPage);
    }

    public static void b(Context context) {
        report("pause: " + context.getClass().getName() + " " + currentPage);
    }

    public static void a(String eventName, String channel, String json, float value, String label, float extra) {
        report("event: " + eventName + " channel=" + channel + " label=" + label + " value=" + value + "/" + extra + " " + json);
    }

    private static void report(String line) {
        if (debugMode) {
            Log.d(TAG, line);
        } else {
            Log.i(TAG, line);
        }
    }
}
