// Stand-in for the Tencent X5 WebView SslError (a certificate error of a page load).
package com.tencent.smtt.export.external.interfaces;

import android.net.http.SslCertificate;

public interface SslError {
    SslCertificate getCertificate();

    int getPrimaryError();
}
