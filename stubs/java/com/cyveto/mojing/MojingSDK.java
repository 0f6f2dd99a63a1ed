// Stand-in for the Mojing VR SDK's native library (JNI): no native code is loaded, so initialising does nothing,
// the log calls go to android.util.Log, no head tracker runs and input events reach no native side.
package com.cyveto.mojing;

import android.content.Context;
import android.util.Log;

public class MojingSDK {
    private static final String TAG = "MojingSDK";

    public static void a(Context context) {
    }

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg) {
        logDebug(msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void a(String msg) {
        logError(msg);
    }

    /** The SDK's own joystick map file: none without the native library. */
    public static String GetJoystickFileName() {
        return null;
    }

    public static void OnKeyEvent(String device, int keyCode, boolean down) {
    }

    public static void OnAxisEvent(String device, int axis, float value) {
    }

    public static void NativeSetMojing2Number(int number) {
    }

    /** The eye's render target; without the native distortion pass there is none (texture 0, size 0). */
    public static TextureInfo getEyeTexture(int eye) {
        return new TextureInfo();
    }

    public static void DrawTexture(int leftTexture, int rightTexture) {
    }
}
