// Stand-in for the Mojing VR SDK's native library (JNI): no native code is loaded, so initialising does nothing.
package com.cyveto.mojing;

import android.content.Context;

public class MojingSDK {

    public static void a(Context context) {
    }
}
