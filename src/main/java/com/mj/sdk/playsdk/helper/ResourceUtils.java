/*
 * Looks up resource ids by name and type in the app's own package at run time, so code can refer
 * to resources without compile-time R fields.
 */
package com.mj.sdk.playsdk.helper;

import android.content.Context;

/**
 * Finds the VR SDK's resource ids by name.
 */
public class ResourceUtils {

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getAnimId(Context context, String name) {
        return getId(context, name, "anim");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    private static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 when nothing matches; getDrawableId(context, "bg") looks for
        // drawable bg.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
