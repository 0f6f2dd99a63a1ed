/*
 * Scans the running services that ActivityManager reports and returns true when one's class name
 * matches exactly; a missing manager or list gives false.
 */
package com.tallario.push;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Checks whether a service is running.
 */
public class ServiceUtils {

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) return false;
		// MAX_VALUE asks for the whole list rather than a truncated one.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) return false;
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service.getClassName().equals(className)) return true;
		}
		return false;
	}
}
