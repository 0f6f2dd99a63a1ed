/*
 * Declares two string constants for other code to share by name.
 */
package com.jalvarix.sdk.notify;

public interface NotifyKeys {

	public static final String FROM_NOTIFY = "fromNotify";
	public static final String LOCAL_FROM = "localfrom";
}
