/*
 * Formats milliseconds as clock text; negative values count as zero.
 */
package com.mj.sdk.playsdk.helper;

import java.util.Locale;

/**
 * Formats a play time as mm:ss or hh:mm:ss.
 */
public class TimeUtils {

    public static String formatDuration(long millis) {
        long seconds = Math.max(millis, 0) / 1000;
        long hours = seconds / 3600;
        // 3725000 ms gives 01:02:05; 65000 ms gives 01:05.
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
