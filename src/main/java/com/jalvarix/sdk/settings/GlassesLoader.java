package com.jalvarix.sdk.settings;

import android.content.Context;

import com.jalvarix.sdk.glasses.GlassesItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of VR glasses and finds glasses by id or mode.
 */
public class GlassesLoader {

    public static final String DEFAULT_MODE = "default";
    public static final String MODE_ONE = "mode_one";
    public static final String MODE_TWO = "mode_two";
    public static final String MODE_THREE = "mode_three";

    private static GlassesLoader instance;
    private final List<GlassesItem> glassesList = new ArrayList<GlassesItem>();

    public static synchronized GlassesLoader getInstance(Context context) {
        if (instance == null) {
            instance = new GlassesLoader();
        }
        return instance;
    }

    public synchronized List<GlassesItem> getGlassesList() {
        return new ArrayList<GlassesItem>(glassesList);
    }

    public synchronized String resolveGlassesId(String glassesIds) {
        for (GlassesItem item : glassesList) {
            if (item.getGlassesId() != null && item.getGlassesId().equals(glassesIds)) {
                return item.getGlassesKey();
            }
        }
        return DEFAULT_MODE;
    }

    /** The glasses whose key is the given mode, or null. */
    public synchronized GlassesItem getGlassesByMode(String mode) {
        for (GlassesItem item : glassesList) {
            if (item.getGlassesKey() != null && item.getGlassesKey().equals(mode)) {
                return item;
            }
        }
        return null;
    }

    public int getLightValue(String mode) {
        return LightDefaults.getDefaultValue();
    }
}
