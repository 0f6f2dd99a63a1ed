/*
 * Static source of one fixed default brightness, used by GlassesLoader.getLightValue.
 */
package com.jalvarix.sdk.settings;

/**
 * Gives the default screen brightness for glasses.
 */
public class LightDefaults {

    private static final int DEFAULT_VALUE = 128;

    public static int getDefaultValue() {
        return DEFAULT_VALUE;
    }
}
