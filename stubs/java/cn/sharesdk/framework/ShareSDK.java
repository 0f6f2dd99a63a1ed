// Stand-in for ShareSDK's entry point (the older screens' share): nothing to set up, no platform client is installed.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    /**
     * Empty here; ShareSDK's own initSDK sets the SDK up for the app.
     */
    public static void initSDK(Context context) {
    }

    public static void setConnTimeout(int millis) {
    }

    public static void setReadTimeout(int millis) {
    }
}
