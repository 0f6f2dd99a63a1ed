/*
 * Turns page, lifecycle and event reports into log lines under one tag. onPageStart stores the
 * page name, which later resume and pause lines append after the context's class name. Debug mode
 * only switches the log level between debug and info.
 */
package com.cyveto.mojing;

import android.content.Context;
import android.util.Log;

/**
 * Writes the VR SDK's page, resume/pause and event reports to the log.
 */
public class MojingReport {

    private static final String TAG = "MojingReport";
    private static boolean debugMode = false;
    /**
     * Empty until onPageStart runs; onPageEnd leaves it unchanged, so resume and pause keep naming
     * the last started page.
     */
    private static String currentPage = "";

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void onPageStart(String pageName) {
        currentPage = pageName;
        report("page start: " + pageName);
    }

    public static void onPageEnd(String pageName) {
        report("page end: " + pageName);
    }

    public static void onResume(Context context) {
        report("resume: " + context.getClass().getName() + " " + currentPage);
    }

    public static void onPause(Context context) {
        report("pause: " + context.getClass().getName() + " " + currentPage);
    }

    public static void onEvent(String eventName, String channel, String json, float value, String label, float extra) {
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
