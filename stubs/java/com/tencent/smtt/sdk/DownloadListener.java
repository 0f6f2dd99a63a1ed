// Stand-in for the Tencent X5 WebView DownloadListener (a link the page cannot show, offered for download).
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
