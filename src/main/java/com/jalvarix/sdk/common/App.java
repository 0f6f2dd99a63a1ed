/*
 * Static holder for one Context; getContext returns null until setContext runs, as SdkInitializer
 * does.
 */
package com.jalvarix.sdk.common;

import android.content.Context;

/**
 * Holds the application context that the VR SDK was set up with.
 */
public class App {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }
}
