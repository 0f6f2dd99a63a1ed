/*
 * Asks the package manager for the info of ALIPAY_PACKAGE and treats a successful lookup as
 * installed.
 */
package com.tallario.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks whether Alipay is installed.
 */
public class AlipayChecker {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static boolean isAlipayInstalled(Context context) {
        try {
            // The lookup throws NameNotFoundException when the package is absent, which becomes
            // false.
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
