// Stand-in for the Tencent X5 WebView SslErrorHandler (go on with or cancel a load after a certificate error).
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void proceed();

    void cancel();
}
