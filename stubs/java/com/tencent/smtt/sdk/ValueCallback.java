// Stand-in for the Tencent X5 WebView ValueCallback (a value handed back by the page or a file chooser).
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
