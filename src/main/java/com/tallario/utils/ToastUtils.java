/*
 * Shows a short toast from a text or a string resource id, and does nothing at all when the
 * context is null.
 */
package com.tallario.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts.
 */
public class ToastUtils {

	public static void showToast(Context context, String msg) {
		if (context == null) return;
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		if (context == null) return;
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
