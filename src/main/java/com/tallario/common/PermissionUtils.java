/*
 * Returns NotificationManagerCompat's answer on whether this app's notifications are switched on
 * in system settings.
 */
package com.tallario.common;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Checks whether the app may show notifications.
 */
public class PermissionUtils {

	public static boolean areNotificationsEnabled(Context context) {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}
}
