/*
 * Gives static access to the SdkInitializer instance for an application context; the class itself
 * cannot be instantiated.
 */
package com.mj.sdk.playsdk.helper;

import android.content.Context;

// 提供 sdk 初始化器
public class SdkAccessor {

    private SdkAccessor() {
    }

    public static SdkInitializer getInstance(Context appContext) {
        return SdkInitializer.getInstance(appContext);
    }
}
