/*
 * Static fields shared by the player screens: fixed keys and a data directory, plus mutable flags
 * and counters any class can change.
 */
package com.mj.sdk.playsdk.config;

import android.os.Environment;

import java.io.File;

/**
 * The VR player's settings and state shared between its screens.
 */
public class PlayConfig {

    public static final String CLICK_ACTION = "click_action";

    public static final String DEFAULT_CHANNEL = "2";

    /**
     * Computed once, when the class is first loaded, from the external storage root.
     */
    public static final String SDK_DATA_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + "mjsdk";

    public static boolean debugEnabled = false;

    public static boolean GYROSCOPE_ENABLED_DEFAULT = true;

    public static boolean doubleScreenActive = false;

    public static long lastVvTime = 0;

    public static int viewState = 0;

    private static int retryCount = 3;

    public static int getRetryCount() {
        return retryCount;
    }
}
