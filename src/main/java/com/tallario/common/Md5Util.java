/*
 * Gathers small device and state helpers. Manufacturer names are matched in lower case for Huawei,
 * Honor and Xiaomi, and HMS counts as present when its package has a positive version code. It
 * also holds a one-time push-status flag kept in preferences, the saved menu id, a way to drop a
 * ViewPager's pictures, and an MD5 of a file's bytes in lower-case hex.
 */
package com.tallario.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.tallario.utils.PreferenceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Tells Huawei and Xiaomi phones and HMS apart, and whether the push state was sent.
 */
public class Md5Util {

	private static final String HMS_PACKAGE = "com.huawei.hwid";
	private static final String PUSH_STATUS_UPLOADED_KEY = "sp_key_push_status_uploaded";

	public static boolean isHuaweiPushDevice(Context context) {
		// A null manufacturer counts as empty; lower-casing first lets "HUAWEI" or "HONOR" match.
		String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
		return manufacturer.contains("huawei") || manufacturer.contains("honor");
	}

	public static boolean isXiaomiDevice() {
		return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("xiaomi");
	}

	/**
	 * Gives 0 when the package is missing or the lookup fails, so isHmsAvailable reads any
	 * positive code as present.
	 */
	public static int getHmsVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(HMS_PACKAGE, 0);
			return info.versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean isHmsAvailable(Context context) {
		return getHmsVersionCode(context) > 0;
	}

	public static boolean isHuaweiPushAvailable(Context context) {
		return isHuaweiPushDevice(context) && isHmsAvailable(context);
	}

	/**
	 * Reads and sets in one call: the first call returns false and stores true, and every later
	 * call returns true. A caller that uploads on false therefore uploads once.
	 */
	public static boolean isPushStatusUploaded(Context context) {
		boolean uploaded = PreferenceUtils.getBoolean(context, PUSH_STATUS_UPLOADED_KEY, false);
		if (!uploaded) {
			PreferenceUtils.putBoolean(context, PUSH_STATUS_UPLOADED_KEY, true);
		}
		return uploaded;
	}

	public static String getCurrentMenuId(Context context) {
		// Falls back to channelCode when no menu id has been saved.
		return PreferenceUtils.getString(context, AppConstants.menuIdKey, AppConstants.channelCode);
	}

	public static void releaseView(ViewPager viewPager) {
		// Clearing each ImageView's drawable before removing the views lets their pictures be
		// freed.
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			View child = viewPager.getChildAt(i);
			if (child instanceof ImageView) {
				((ImageView) child).setImageDrawable(null);
			}
		}
		viewPager.removeAllViews();
	}

	public static String computeFileMd5(File file) {
		if (file == null || !file.isFile()) return null;
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// The file is read in 8 KB chunks, so a large file is never held in memory whole.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Two hex digits per byte, giving 32 characters for MD5; a byte of -1 prints as
				// "ff".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Null when the file cannot be read or MD5 is unavailable, as for a missing file.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
