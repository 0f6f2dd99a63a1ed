/*
 * Downloads an APK through the system DownloadManager and opens the package installer when it
 * finishes. onStartCommand reads the "url" and "code" extras; with both valid it enqueues the
 * download, keeps its id in downloadId and registers DownloadCompleteReceiver for completion
 * broadcasts, otherwise it stops itself. The receiver ignores other downloads, asks
 * DownloadManager for the file's Uri, launches the install intent and stops the service, whose
 * onDestroy unregisters the receiver. Binding is not supported.
 */
package com.tallario._activity;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.tallario.common.Logger2;

public class UpdateService extends Service {
    DownloadCompleteReceiver downloadReceiver;
    DownloadManager downloadManager;
    /**
     * -1 means nothing has been enqueued; the receiver matches completion broadcasts against this
     * id.
     */
    private long downloadId = -1;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void downloadApk(String url, int code) {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

            downloadReceiver = new DownloadCompleteReceiver();
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(url));
            String[] strArray = url.split("/");
            // The version code is appended to the downloaded file name.
            String name = strArray[strArray.length - 1].replace(".apk",code + ".apk");
        Logger2.logInfo("UpdateService","downloadAPK::" +url + " "+ strArray.length + " " + strArray[strArray.length - 1] + " name=" + name );
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

            if (Build.VERSION.SDK_INT >= 11) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            }
            request.setVisibleInDownloadsUi(true);
        // The file goes to this app's external Downloads directory under the computed name.
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS
                , name
        );

            // enqueue returns the id later compared with EXTRA_DOWNLOAD_ID in the receiver.
            downloadId = downloadManager.enqueue(request);
            registerReceiver(downloadReceiver, new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE));


    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.logInfo("UpdateService","onStartCommand::");
        if(intent != null) {
            String apkUrl = intent.getStringExtra("url");
            int code = intent.getIntExtra("code",0);
            Logger2.logInfo("UpdateService","onStartCommand::" + apkUrl + "  code=" + code);
            // A missing "code" extra defaults to 0 and is rejected along with a missing url.
            if(apkUrl != null && code > 0) {
                downloadApk(apkUrl,code);
            } else {
                stopSelf();
            }
        } else {
                stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onDestroy() {
        Logger2.logInfo("UpdateService", "onDestroy::");
        // The receiver exists only once a download has been started, so a service stopped for bad
        // extras skips unregistering.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        super.onDestroy();
    }

    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.logInfo("UpdateService", "onReceive::");
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                Logger2.logInfo("UpdateService", "onReceive:ACTION_DOWNLOAD_COMPLETE:");
                long myDwonloadID = intent
                        .getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Completions of unrelated downloads are ignored and the service keeps waiting.
                if (myDwonloadID == -1 || myDwonloadID != downloadId) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= 11) {

                    Uri uri = downloadManager.getUriForDownloadedFile(myDwonloadID);
                    Logger2.logInfo("UpdateService", "uri=" + uri);

                    // DownloadManager gives no Uri for a download that did not complete
                    // successfully, so the service stops without installing.
                    if (uri == null) {
                        stopSelf();
                        return;
                    }
                    installApk(uri);
                }
            }
        }

        protected void installApk(Uri uri) {
            Logger2.logInfo("UpdateService","installApkNew::");
            Intent installIntent = new Intent();
            installIntent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK is required to start an activity from a Service context.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The APK MIME type routes the intent to the package installer.
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(installIntent);
            // Stopping triggers onDestroy, which unregisters this receiver.
            stopSelf();
        }
    }
}
