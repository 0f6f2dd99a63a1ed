/*
 * Static helpers that read and change screen brightness: the system-wide mode and level through
 * Settings.System, and the brightness of one activity's window. setBrightness can also store the
 * value as the play page brightness in GlassesSettings.
 */
package com.jalvarix.sdk.settings;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

/**
 * 功  能：屏幕亮度工具
 */
public class ScreenBrightness {


    /**
     * 判断当前是否为自动模式
     *
     * @return true=自动模式 false=手动模式
     */
    public static boolean isAutoBrightness(Activity aty) {
        boolean automicBrightness = false;
        ContentResolver aContentResolver = aty.getContentResolver();
        try {
        	// Any failure while reading the mode, such as the setting being absent, leaves the
        	// result false, so an unknown mode is reported as manual.
        	automicBrightness = Settings.System.getInt(aContentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC ? true : false;
        } catch (Exception e) {
            Log.d("aaaaaaaa", "无法获取亮度");
        }
        return automicBrightness;
    }


    /**
     * 设置当前页面亮度
     *
     * @param brightness
     * @param iscommit 是否同时保存为播放页亮度值（仅在亮度模式为1时）
     */
    public static void setBrightness(Activity aty, int brightness, boolean iscommit) {
        try {
            // Brightness uses a 0 to 255 scale, and out-of-range input is clamped; for example 300
            // becomes 255 and -5 becomes 0.
            int brightMAX = 255;
            if(brightness < 0){
                brightness = 0;
            }else if(brightness > brightMAX){
                brightness = brightMAX;
            }
            // The clamped value is saved only when the light model is 1 and iscommit is true; the
            // value saved can be 0.
            if(GlassesSettings.getInstance(aty).getLightModel() == 1 && iscommit) {
                GlassesSettings.getInstance(aty).setPlayPageLightValue(brightness);
            }
            WindowManager.LayoutParams lp = aty.getWindow().getAttributes();
            // Zero is raised to 1 before the division so the window fraction is never 0: input 0
            // gives 1/255, about 0.004, and input 255 gives 1.0.
            float mbright = ((brightness > 0) ? brightness : 1) / (float)brightMAX;
            lp.screenBrightness = mbright;
            aty.getWindow().setAttributes(lp);
        } catch (Exception e) {
            Log.d("aaaaaaaa", "无法改变亮度");
        }
    }


    /**
     * 获取当前页面亮度
     */
    public static int getBrightness(Activity aty) {
        // Returns the system-wide level, not this window's brightness, and -1 when the setting is
        // absent.
        return android.provider.Settings.System.getInt(aty.getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    /**
     * 设置为手动模式
     */
    public static void disableAutoBrightness(Activity aty) {
        // Writes a system-wide setting. Unlike the methods above, it lets any exception reach the
        // caller, such as a SecurityException when the app lacks the write-settings permission.
        android.provider.Settings.System.putInt(aty.getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * 设置为自动模式
     */
    public static void enableAutoBrightness(Activity aty) {
        android.provider.Settings.System.putInt(aty.getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }
}
