/*
 * Supplies a device identifier, preferring the platform ANDROID_ID and otherwise falling back to a
 * random "ND"-prefixed id saved in preferences. The result is cached in a static field for later
 * calls.
 */
package com.tallario.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.tallario.utils.PreferenceUtils;

import java.util.UUID;

public class DeviceIdProvider {
	private static String deviceIdKey="DEVICE_ID";
	private static String cachedDeviceId = null;

	public static String getDeviceId(Context context){
		// A cached value is returned directly unless it is the generated "ND" fallback, so later
		// calls retry ANDROID_ID.
		if (cachedDeviceId != null && !cachedDeviceId.startsWith("ND")) {
			return cachedDeviceId;
		}
		// Without a context, returns the cache or an empty string.
		if (context == null) {
			return cachedDeviceId==null?"":cachedDeviceId;
		}
		String androidId = null;
		try{
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}catch(Exception e){}
		// An ANDROID_ID shorter than 9 characters, or missing because the lookup threw, is
		// rejected.
		if(androidId!=null&&androidId.length()>=9){
			cachedDeviceId = androidId;
		}else if (cachedDeviceId == null) {
			String savedToken = PreferenceUtils.getString(context, deviceIdKey);
			if (savedToken != null) {
				cachedDeviceId = savedToken;
			} else {
				savedToken = createRandomId();
				PreferenceUtils.putString(context, deviceIdKey, savedToken);
				cachedDeviceId = savedToken;
			}
		}
		return cachedDeviceId==null?"":cachedDeviceId;
	}
	
	private static String createRandomId() {
		// The 36-character UUID loses its 4 hyphens, leaving 32 hex characters, for 34 characters
		// in all.
		return "ND" + UUID.randomUUID().toString().replaceAll("-", "");
	}

	/**
	 * Delegates to PackageManager; context is dereferenced directly, so it must not be null.
	 */
	public static boolean hasSystemFeature2(Context context, String feature) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(feature);
	}
}
