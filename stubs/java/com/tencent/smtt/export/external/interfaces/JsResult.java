// Stand-in for the Tencent X5 WebView JsResult (the answer to a page's alert/confirm).
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void confirm();

    void cancel();
}
