// Stand-in for the older Umeng push registrar (UmengRegistrar): reads the token PushAgent registered.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return PushAgent.getInstance(context).getRegistrationId();
    }

    public static boolean isRegistered(Context context) {
        return PushAgent.getInstance(context).isRegistered();
    }
}
