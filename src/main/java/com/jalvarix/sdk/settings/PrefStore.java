/*
 * Wraps one private preferences file: a typed get that falls back to a default, and a put that
 * picks the editor method from the value's runtime type.
 */
package com.jalvarix.sdk.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the VR SDK's settings in shared preferences.
 */
public class PrefStore {

    private final SharedPreferences preferences;

    public PrefStore(Context context) {
        preferences = context.getSharedPreferences("jalvarix_sdk_settings", Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defValue) {
        if (!preferences.contains(key)) {
            return defValue;
        }
        Object value = preferences.getAll().get(key);
        // A stored Integer 5 read with default 0L returns 0L, since Integer is not Long; with a
        // null default the stored value is cast unchecked.
        return defValue == null || defValue.getClass().isInstance(value) ? (T) value : defValue;
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is stored as text: put("k", 1.5d) saves "1.5", and get("k", 0d) then
            // returns 0d.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply changes the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
