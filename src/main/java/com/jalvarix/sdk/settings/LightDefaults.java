package com.jalvarix.sdk.settings;

public class LightDefaults {

    private static final int DEFAULT_VALUE = 128;

    public static int getDefaultValue() {
        return DEFAULT_VALUE;
    }
}
