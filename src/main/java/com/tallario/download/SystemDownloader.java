/*
 * Wraps the system DownloadManager in a single shared instance. enqueueDownload starts a download
 * and returns its id, and the query methods look that id up again for its status or file location.
 * The instance keeps the application context, so it does not hold on to the caller's Activity.
 */
package com.tallario.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

public class SystemDownloader {
    private Context appContext;
    private DownloadManager downloadManager;
    private static SystemDownloader instance;

    private SystemDownloader(Context pContext) {
        downloadManager = (DownloadManager) pContext.getSystemService(Context.DOWNLOAD_SERVICE);
        appContext = pContext.getApplicationContext();
    }

    public static SystemDownloader getInstance(Context pContext) {
        if (instance == null) {
            instance = new SystemDownloader(pContext);
        }
        return instance;
    }

    public long enqueueDownload(String downloadUrl, String title,
                                String description) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // Restricted to Wi-Fi, with a notification shown while running and after completion; the
        // file goes to the app's external Downloads folder under the fixed name update.apk.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(appContext, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        request.setTitle(title);
        request.setDescription(description);

        return downloadManager.enqueue(request);
    }

    /**
     * @return null if not downloaded
     */
    public String getLocalUri(long downloadId) {
        // Returns the local URI string from the row matching the id, or null when the cursor is
        // null or empty; the cursor is closed in finally even on the early return.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                }
            } finally {
                c.close();
            }
        }
        return null;
    }

    public Uri getDownloadedUri(long downloadId) {
        // Delegates to DownloadManager, which gives a URI only for a successfully downloaded file
        // and null otherwise.
        return downloadManager.getUriForDownloadedFile(downloadId);
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    /**
     * Returns one of DownloadManager's STATUS_ constants for the id, or -1 when the cursor is null
     * or holds no row.
     */
    public int getStatus(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                }
            } finally {
                c.close();
            }
        }
        return -1;
    }

}
