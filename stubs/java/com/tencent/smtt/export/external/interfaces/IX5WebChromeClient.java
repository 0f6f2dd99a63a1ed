// Stand-in for the Tencent X5 WebView IX5WebChromeClient (holds the full-screen view callback type).
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
