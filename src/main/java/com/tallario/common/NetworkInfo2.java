/*
 * Reads the active network from ConnectivityManager and derives connected, Wi-Fi and a status word
 * from it, plus the operator name and the Wi-Fi IPv4 address. A missing system service is treated
 * as no network rather than raising an error.
 */
package com.tallario.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * The device's network state, as the app reports it and decides on it.
 */
public class NetworkInfo2 {

	private static NetworkInfo active(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no connectivity service or no active network; both callers read null
		// as not connected.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = active(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = active(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** "wifi", "mobile" or "none". */
	public static String getNetworkStatus(Context context) {
		if (!isConnected(context)) return "none";
		// Any connected network that is not Wi-Fi, such as mobile data, is reported as "mobile".
		return isWifi(context) ? "wifi" : "mobile";
	}

	/** The mobile operator's name, or "" when there is none. */
	public static String getNetworkProvider(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getNetworkOperatorName();
		return name == null ? "" : name;
	}

	/** The Wi-Fi IPv4 address as a dotted string, or "" off Wi-Fi. */
	public static String getWifiAddress(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wm == null || !isWifi(context) ? 0 : wm.getConnectionInfo().getIpAddress();
		return ip == 0 ? "" : (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}
}
