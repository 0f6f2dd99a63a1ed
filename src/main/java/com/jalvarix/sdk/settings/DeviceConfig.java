/*
 * Builds file paths in an SDK directory under external storage, creating the directory when
 * absent, and reads single manifest meta-data values as text.
 */
package com.jalvarix.sdk.settings;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * Gives the SDK's file paths on external storage and reads values from the manifest's meta-data.
 */
public class DeviceConfig {

    public static String getFilePath(String fileName, String dirName) {
        File dir = new File(Environment.getExternalStorageDirectory(), "jalvarix" + File.separator + dirName);
        if (!dir.exists()) {
            // The directory is made before the path is returned; the file itself is never created
            // here.
            dir.mkdirs();
        }
        return new File(dir, fileName).getPath();
    }

    public static String getValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // Non-string meta-data such as an integer 5 comes back as "5"; a missing key or no
            // meta-data gives null.
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
