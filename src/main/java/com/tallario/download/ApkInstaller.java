/*
 * Asks the user to confirm an install, then either installs an APK that was already downloaded or
 * enqueues a new system download. The download id is kept in DownloadPreferences under the
 * caller's prefKey, and SystemDownloader reports that id's status. A later prompt therefore reuses
 * or replaces the earlier download instead of always fetching again. An APK is installed only when
 * it parses as this app's package with a higher versionCode than the installed one.
 */
package com.tallario.download;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.tallario.R;
import com.tallario.common.Logger2;

public class ApkInstaller {
    public static final String TAG = ApkInstaller.class.getSimpleName();
    public static void promptInstall(final Context context, final String url, final String title, final String prefKey) {
        Logger2.logInfo(TAG,"download");
        new AlertDialog.Builder( new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setMessage("是否安装？")
                .setPositiveButton(R.string.str_download_wifi_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Logger2.logInfo("FileDownloadManager","是否安装B");

                        //读取本地缓存，获取exist Download 是否已经下载的ID
                        long existDownloadId = DownloadPreferences.getInstance(context).getLong(prefKey, -1L);

                        // -1 is the default for a missing key and means no download was recorded
                        // under prefKey.
                        if (existDownloadId != -1L) {
                            //用系统下载器 返回实例
                            SystemDownloader sDownloader = SystemDownloader.getInstance(context);
                            //获取下载状态
                            int status = sDownloader.getStatus(existDownloadId);
                            // For a completed download, install it if it is newer; otherwise the
                            // old entry is removed from DownloadManager and a fresh download
                            // starts. A null URI also falls through to a new download.
                            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                Uri packageUri = sDownloader.getDownloadedUri(existDownloadId);
                                if (packageUri != null) {
                                    PackageInfo info = getArchiveInfo(context, packageUri.getPath());
                                    if (isNewerVersion(info, context)) {
                                        installApk(context, packageUri);
                                        return;
                                    } else {
                                        DownloadManager dm = sDownloader.getDownloadManager();
                                        dm.remove(existDownloadId);
                                    }
                                }
                                startDownload(context, url, title, prefKey);
                            } else if (status == DownloadManager.STATUS_FAILED) {
                                startDownload(context, url, title, prefKey);
                            } else {
                                Toast.makeText(context, "apk is already downloading",Toast.LENGTH_LONG).show();
                                Logger2.logInfo(TAG,"apk is already downloading");
                            }
                        } else {
                            startDownload(context,url,title,prefKey);
                        }

                    }
                }).setNegativeButton(R.string.str_cancle, null)
                .create()
                .show();
    }

    /**
     * Enqueues through the system DownloadManager and stores the returned id under prefKey,
     * replacing any earlier id so the next prompt checks this download.
     */
    private static void startDownload(Context context, String url, String title, String prefKey) {
        SystemDownloader sDownloader = SystemDownloader.getInstance(context);
        //下载的描述
        final long downloadId = sDownloader.enqueueDownload(url, title, "下载完成后点击打开");
        DownloadPreferences.getInstance(context).putLong2(prefKey, downloadId);
        Logger2.logInfo(TAG, "apk start download " + downloadId);

    }

    public static void installApk(Context context, Uri packageUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(packageUri, "application/vnd.android.package-archive");
        // NEW_TASK is required because the context passed in may not be an Activity, and starting
        // an activity from a non-activity context needs that flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns the package info parsed from the archive file, or null when the file cannot be
     * parsed.
     */
    private static PackageInfo getArchiveInfo(Context context, String apkPath) {
        PackageInfo apkInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (apkInfo == null) {
            return null;
        } else {
            return apkInfo;
        }
    }

    /**
     * True only when the archive has this app's package name and a strictly greater versionCode,
     * e.g. 12 against an installed 11; equal codes, another package, null info or a failed lookup
     * give false.
     */
    private static boolean isNewerVersion(PackageInfo packageInfo, Context context) {
        boolean newer = false;
        if (packageInfo != null) {
            String packageName = context.getPackageName();
            if (packageInfo.packageName.equals(packageName)) {
                try {
                    PackageInfo i = context.getPackageManager().getPackageInfo(packageName, 0);
                    newer = packageInfo.versionCode > i.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return newer;
    }
}
