// Stand-in for the Tencent X5 WebView CookieManager; hands on to android.webkit.CookieManager.
package com.tencent.smtt.sdk;

public class CookieManager {
    private static CookieManager instance;

    private final android.webkit.CookieManager cookies = android.webkit.CookieManager.getInstance();

    public static synchronized CookieManager getInstance() {
        if (instance == null) {
            instance = new CookieManager();
        }
        return instance;
    }

    public void setAcceptCookie(boolean accept) {
        cookies.setAcceptCookie(accept);
    }

    public void setCookie(String url, String value) {
        cookies.setCookie(url, value);
    }

    public void removeAllCookie() {
        cookies.removeAllCookies(null);
    }

    public void removeSessionCookie() {
        cookies.removeSessionCookies(null);
    }

    public void flush() {
        cookies.flush();
    }
}
