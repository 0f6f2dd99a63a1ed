// Stand-in for the Tencent X5 WebView CookieManager; hands on to android.webkit.CookieManager.
package com.tencent.smtt.sdk;

public class CookieManager {
    private static CookieManager instance;


    public static synchronized CookieManager getInstance() {
        if (instance == null) {
            instance = new CookieManager();
        }
        return instance;
    }

    public void setAcceptCookie(boolean accept) {
        cookies().setAcceptCookie(accept);
    }

    public void setCookie(String url, String value) {
        cookies().setCookie(url, value);
    }

    public void removeAllCookie() {
        cookies().removeAllCookies(null);
    }

    public void removeSessionCookie() {
        cookies().removeSessionCookies(null);
    }

    public void flush() {
        cookies().flush();
    }

    /** The platform's cookie store of the moment (not kept, as the host may hand out a new one). */
    private static android.webkit.CookieManager cookies() {
        return android.webkit.CookieManager.getInstance();
    }
}
