// Stand-in for the Baidu map SDK set-up (SDKInitializer): there is no Baidu engine here to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
