/*
 * Keeps the glasses' user settings in a PrefStore under fixed string keys, reached through one
 * shared instance. Each getter returns the stored value or a fixed default, cast to the type of
 * that default. The glasses mode instead falls back to a mode chosen from the device's
 * GLASSES_TYPE config value. Changing the mode also rewrites the play page brightness with the
 * light value GlassesLoader gives for that mode. Changing the gyroscope flag saves it first and
 * then calls the one registered GroyChangeListener.
 */
package com.jalvarix.sdk.settings;

import android.content.Context;
import android.text.TextUtils;

import com.jalvarix.sdk.common.App;
import com.jalvarix.sdk.notify.GroyStateListener;

/**
 * 功  能：眼镜配置信息
 */
public class GlassesSettings implements GroyStateListener {

    private Context context;
    public static GlassesSettings instance;
    /**
     * Backing store for every setting in this class; built once in the constructor from the first
     * context passed to getInstance.
     */
    public PrefStore prefs;

    private GlassesSettings(Context context) {
        this.context = context;
        this.prefs = new PrefStore(this.context);
    }

    /**
     * Creates the instance on the first call only; later calls return it and ignore their context
     * argument, so the first caller's context is the one kept.
     */
    public static GlassesSettings getInstance(Context context) {
        if (instance == null) {
            instance = new GlassesSettings(context);
        }
        return instance;
    }

    /**
     * 获取当前眼镜模式
     *
     * @return
     */
    public String getGlassesMode() {
        // When the key was never saved, the default comes from the device config, so two devices
        // can start in different modes.
        return prefs.get("pref_public_glasses_mode_key",
                GlassesSettings.getGlassesType(context));
    }

    /**
     * 设置当前眼镜模式
     *
     * @param mode
     */
    public void setGlassesMode(String mode) {
        // The brightness is written before the mode. The light value comes from GlassesLoader for
        // the new mode, so any play page brightness set earlier is replaced on every mode change.
        setPlayPageLightValue(GlassesLoader.getInstance(App.getContext()).getLightValue(mode));
        prefs.put("pref_public_glasses_mode_key", mode);
    }

    /**
     * Maps the GLASSES_TYPE config value to a mode: "1", "2" and "3" give MODE_ONE, MODE_TWO and
     * MODE_THREE, while "0", null or any other string gives DEFAULT_MODE. For example "2" returns
     * MODE_TWO and "4" returns DEFAULT_MODE; the constant-first equals calls make null fall
     * through without an exception.
     */
    public static String getGlassesType(Context context) {
        //获取眼镜类型
        String type = DeviceConfig.getValue(context, "GLASSES_TYPE");
        if ("0".equals(type)) {
            return GlassesLoader.DEFAULT_MODE;
        } else if ("1".equals(type)) {
            return GlassesLoader.MODE_ONE;
        } else if ("2".equals(type)) {
            return GlassesLoader.MODE_TWO;
        } else if ("3".equals(type)) {
            return GlassesLoader.MODE_THREE;
        }
        return GlassesLoader.DEFAULT_MODE;
    }

    public void setHeadControl(boolean headControl) {
        prefs.put("head_control", headControl);
    }

    public boolean isHeadControl() {
        // Off until setHeadControl(true) is saved; GroyNotifier.dispatchHeadControlClick does
        // nothing while this returns false.
        return (boolean) prefs.get("head_control", false);
    }

    /**
     * 获取锁屏角度
     *
     * @return
     */
    public int getLockscreenAngle() {
        return (int) prefs.get("pref_public_lockscreen_angle", 0);
    }

    /**
     * 设置锁屏角度
     *
     * @param angle
     */
    public void setLockscreenAngle(int angle) {
        prefs.put("pref_public_lockscreen_angle", angle);
    }

    /**
     * 获取是否开启了陀螺仪
     *
     * @return
     */
    public boolean isGroyEnabled() {
        return (boolean) prefs.get("pref_public_viewcore_Groy_enable", false);
    }

    /**
     * 设置开启或关闭陀螺仪
     *
     * @param groyEnabled
     */
    public void setGroyEnabled(boolean groyEnabled) {
        // The value is saved before the listener runs, so a listener that calls isGroyEnabled
        // already sees the new state.
        prefs.put("pref_public_viewcore_Groy_enable", groyEnabled);
        if (groyListener != null) {
            groyListener.onGroyChanged(groyEnabled);
        }
    }

    /**
     * Holds only one listener: setGroyListener replaces the previous one, and passing null stops
     * the callbacks.
     */
    private GroyChangeListener groyListener;

    public void setGroyListener(GroyChangeListener listener) {
        this.groyListener = listener;
    }

    public static interface GroyChangeListener {
        void onGroyChanged(boolean open);
    }

    public void setPreference(String preference, String value) {
        prefs.put(preference, value);
    }

    public String getPreference(String preference) {
    	// A key that was never set gives an empty string.
    	return prefs.get(preference, "");
    }

    public void setLocalDecoder(String value) {
        // Null or empty input removes the key rather than storing it, so getLocalDecoder goes back
        // to its default of "1".
        if (TextUtils.isEmpty(value)) {
            prefs.remove("res_local_setting_decoder");
        } else {
            prefs.put("res_local_setting_decoder", value);
        }
    }

    public String getLocalDecoder() {
        return prefs.get("res_local_setting_decoder", "1");
    }

    public void setLoadSubtitles(boolean value){
        prefs.put("res_local_setting_load_subtitles", value);
    }

    public boolean isLoadSubtitles(){
        // Subtitle loading counts as on until false is saved.
        return (boolean)prefs.get("res_local_setting_load_subtitles", true);
    }

    public void setPlaysenceLightState(int state) {
        prefs.put("pref_public_playsence_light_state", state);
    }

    public int getPlaysenceLightState() {
        return (int) prefs.get("pref_public_playsence_light_state", 1);
    }


    /**
     * 获取亮度模式
     * @return
     */
    public int getLightModel(){
        return (int) prefs.get("light_model", 0);
    }

    /**
     * 设置亮度模式
     */
    public void setLightModel(int value){
        prefs.put("light_model", value);
    }

    /**
     * 设置PlayingPlay的亮度值
     */
    public void setPlayPageLightValue(int value){
        prefs.put("play_page_light_value", value);
    }
    /**
     * 获取PlayingPlay的亮度值
     */
    public int getPlayPageLightValue(){
        // Until a value is saved, this falls back to LightDefaults. setGlassesMode and
        // ScreenBrightness.setBrightness also write this key.
        return (int) prefs.get("play_page_light_value", LightDefaults.getDefaultValue());
    }

    /**
     * 设置ScencePage的亮度值
     */
    public void setScencePageLightValue(int value){
        prefs.put("scence_page_light_value", value);
    }
    /**
     * 获取ScencePage的亮度值
     */
    public int getScencePageLightValue(){
        return (int) prefs.get("scence_page_light_value", LightDefaults.getDefaultValue());
    }

    /**
     * 设置开启或关闭陀螺仪，同时更改陀螺仪状态为已修改
     *
     * @param groyEnabled
     */
    public void setGroyEnabledWithChange(boolean groyEnabled) {
        // Same as setGroyEnabled, but also sets the change flag to true; nothing in this class
        // ever sets that flag back to false.
        prefs.put("pref_public_viewcore_Groy_enable", groyEnabled);
        prefs.put("pref_public_viewcore_Groy_Change", true);
        if (groyListener != null) {
            groyListener.onGroyChanged(groyEnabled);
        }
    }
    /**
     * 设置性能调节模式
     */
    public void setStrongMode(int value){
        prefs.put("pref_public_setting_strong_mode", value);
    }
    /**
     * 获取性能调节模式
     */
    public int getStrongMode(){
        return (int) prefs.get("pref_public_setting_strong_mode", 2);
    }
    public boolean isReloadLibSo(){
        return (boolean) prefs.get("storm_is_reload_lib_so", false);
    }
    public void setReloadLibSo(boolean isReloadLibSo){
        prefs.put("storm_is_reload_lib_so", isReloadLibSo);
    }
    /**
     * 保存公共眼镜ID
     */
    public synchronized void setPublicGlassesIds(String glsId) {
        prefs.put("public_glasses_ids_prefence", glsId);
    }

    public synchronized String getPublicGlassesIds(){
        return prefs.get("public_glasses_ids_prefence", "");
    }

}
