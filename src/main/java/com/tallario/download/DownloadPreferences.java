/*
 * Wraps the private "download_sp" SharedPreferences in a single shared instance that remembers
 * download ids by key. Writers apply asynchronously and return the instance for chaining. Readers
 * return the given default when the key is absent.
 */
package com.tallario.download;

import android.content.Context;
import android.content.SharedPreferences;

//下载相关的 sharedPreferences 工具
public class DownloadPreferences {

    private SharedPreferences prefs;
    private static DownloadPreferences instance;

    private DownloadPreferences(Context pContext) {
        prefs = pContext.getSharedPreferences("download_sp", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the application context
     * is kept so the singleton holds no Activity.
     */
    public synchronized static DownloadPreferences getInstance(Context pContext) {
        if (instance == null) {
            instance = new DownloadPreferences(pContext.getApplicationContext());
        }

        return instance;
    }

    public DownloadPreferences putInt2(String key, int value) {
        prefs.edit().putInt(key, value).apply();
        return this;
    }

    public int getInt(String key, int val) {
        return prefs.getInt(key, val);
    }

    public DownloadPreferences putLong2(String key, long value) {
        prefs.edit().putLong(key, value).apply();
        return this;
    }

    /**
     * The boxed default is unboxed for getLong, so a null default throws; a value stored under the
     * key with another type throws ClassCastException.
     */
    public long getLong(String key, Long val) {
        return prefs.getLong(key, val);
    }

    public DownloadPreferences putFloat2(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
        return this;
    }

    public Float getFloat(String key, Float val) {
        return prefs.getFloat(key, val);
    }

    public DownloadPreferences putBoolean2(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
        return this;
    }
    public Boolean getBoolean(String key, boolean val) {
        return prefs.getBoolean(key, val);
    }

    public DownloadPreferences putString2(String key, String value) {
        prefs.edit().putString(key, value).apply();
        return this;
    }

    public String getString(String key, String defVal) {
        return prefs.getString(key, defVal);
    }

    /**
     * Opens an editor only when the key is present, so removing a missing key does nothing.
     */
    public void remove(String key) {
        if (contains(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }


}
