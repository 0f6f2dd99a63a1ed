/*
 * Reports whether a package is installed and whether a named file exists in a folder, and launches
 * the system installer for such a file. installApk assumes the file is already there. On API 24
 * and up it passes a FileProvider content URI with read permission, so
 * AppConstants.fileProviderAuthority must name a provider that covers dirPath.
 */
package com.mj.sdk.playsdk.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.tallario.common.AppConstants;

import java.io.File;

/**
 * Checks whether an app is installed or its package downloaded, and installs a package.
 */
public class ApkUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package data; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isApkExists(String apkName, String dirPath) {
        // False both for a missing path and for a directory of that name.
        return new File(dirPath, apkName).isFile();
    }

    public static void installApk(Context context, String apkName, String dirPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File apkFile = new File(dirPath, apkName);
        Uri apkUri = Uri.fromFile(apkFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            apkUri = FileProvider.getUriForFile(context, AppConstants.fileProviderAuthority, apkFile);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
