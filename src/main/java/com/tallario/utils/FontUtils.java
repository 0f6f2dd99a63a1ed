/*
 * Loads Typefaces from the app's assets and caches them by path in a static Hashtable, so a path
 * that loads is read once per process. A failed load returns null and caches nothing, so the next
 * call tries again. Two threads that both miss the cache may each load the font; the later put
 * wins.
 */
package com.tallario.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontUtils {
    private static final String DEFAULT_FONT_PATH = "fonts/FZLTHK.ttf";
    private static Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface loadFont(String path, Context context) {
        Typeface tf = cache.get(path);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), path);
            } catch (Exception e) {
                return null;
            }
            cache.put(path, tf);
        }

        return tf;
    }

    public static Typeface loadDefaultFont(Context context) {
        Typeface tf = cache.get(DEFAULT_FONT_PATH);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), DEFAULT_FONT_PATH);
            } catch (Exception | OutOfMemoryError e) {
                return null;
            }
            cache.put(DEFAULT_FONT_PATH, tf);
        }

        return tf;
    }
}
