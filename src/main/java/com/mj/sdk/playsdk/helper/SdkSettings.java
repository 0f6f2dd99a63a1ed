/*
 * Stores SDK flags as ints in one SharedPreferences file behind a single shared instance.
 * getInstance opens the file and its editor on the first call with a non-null context and keeps
 * them in static fields; later calls only replace the stored context. Every getter and setter uses
 * those fields, so getInstance must have run with a non-null context before any of them. Each
 * setter commits at once, and each getter falls back to 1 when the key was never written.
 */
package com.mj.sdk.playsdk.helper;

import android.content.Context;
import android.content.SharedPreferences;

// 保存相关设置
public class SdkSettings {

    // 授权结果, 默认为 1
    public static final String sdkPermissionKey = "sdk_permission";

    // 是否显示广告(轮播图), 默认显示
    public static final String showBannerKey = "is_show_banner";

    // 是否显示支付按钮, 默认显示
    public static final String showPayButtonKey = "is_show_pay_button";

    // 是否支持双屏播放, 默认支持
    public static final String supportDoublePlayKey = "is_support_double_play";

    /**
     * These three flags follow the same pattern as the others, with 1 as the value read when
     * unset.
     */
    public static final String wmVersionKey = "is_wm_version";
    public static final String wmLogoKey = "is_wm_logo";
    public static final String wmLoadingKey = "is_wm_loading";

    private static Context appContext;
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    private static String prefsName = "cn.mojing.playsdk";
    private static SdkSettings instance = new SdkSettings();

    public static SdkSettings getInstance(Context appContext) {
        SdkSettings.appContext = appContext;
        if (preferences == null && SdkSettings.appContext != null) {
            // Because preferences and editor are static, the file and editor are shared by all
            // callers for the life of the process.
            preferences = SdkSettings.appContext.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS | Context.MODE_APPEND);
            editor = preferences.edit();
        }
        return instance;
    }

    public void setSdkPermission(int sdkPermission) {
        editor.putInt(sdkPermissionKey, sdkPermission);
        // commit blocks until the write finishes and returns whether it succeeded; that result is
        // discarded here.
        editor.commit();
    }

    public int getSdkPermission() {
        return preferences.getInt(sdkPermissionKey, 1);
    }

    public void setShowBanner(int showBanner) {
        editor.putInt(showBannerKey, showBanner);
        editor.commit();
    }

    public int getShowBanner() {
        return preferences.getInt(showBannerKey, 1);
    }

    public void setShowPayButton(int showPayButton) {
        editor.putInt(showPayButtonKey, showPayButton);
        editor.commit();
    }

    public int getShowPayButton() {
        return preferences.getInt(showPayButtonKey, 1);
    }


    public void setSupportDoublePlay(int supportDoublePlay) {
        editor.putInt(supportDoublePlayKey, supportDoublePlay);
        editor.commit();
    }

    public int getSupportDoublePlay() {
        return preferences.getInt(supportDoublePlayKey, 1);
    }


    public int getWmVersion() {
        return preferences.getInt(wmVersionKey, 1);
    }

    public void setWmVersion(int flag) {
        editor.putInt(wmVersionKey, flag);
        editor.commit();
    }

    public int getWmLogo() {
        return preferences.getInt(wmLogoKey, 1);
    }

    public void setWmLogo(int flag) {
        editor.putInt(wmLogoKey, flag);
        editor.commit();
    }

    public int getWmLoading() {
        return preferences.getInt(wmLoadingKey, 1);
    }

    public void setWmLoading(int flag) {
        editor.putInt(wmLoadingKey, flag);
        editor.commit();
    }
	
}
