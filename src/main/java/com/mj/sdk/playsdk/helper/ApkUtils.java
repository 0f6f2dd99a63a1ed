/*
 * Static package helpers: ask the package manager whether a package is installed, test for a
 * downloaded package file, and hand a package file to the system installer.
 */
package com.mj.sdk.playsdk.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * Checks whether an app is installed or its package downloaded, and installs a package.
 */
public class ApkUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isApkExists(String apkName, String dirPath) {
        // isFile is false for a directory of that name.
        return new File(dirPath, apkName).isFile();
    }

    public static void installApk(Context context, String apkName, String dirPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Lets the intent start even when the context passed in is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(dirPath, apkName)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
