/*
 * Wraps Log.i and Log.d, turning any message into text with String.valueOf, so a null message
 * prints as "null".
 */
package com.tallario.common;

import android.util.Log;

/**
 * The app's log: written only while AppConstants.debugEnabled is on.
 */
public class Logger2 {

	public static void logInfo(String tag, Object msg) {
		if (AppConstants.debugEnabled) Log.i(tag, String.valueOf(msg));
	}

	public static void logDebug(String tag, Object msg) {
		if (AppConstants.debugEnabled) Log.d(tag, String.valueOf(msg));
	}
}
