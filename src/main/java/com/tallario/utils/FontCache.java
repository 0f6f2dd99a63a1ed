/*
 * Caches Typeface objects loaded from assets, keyed by asset path, in a shared Hashtable so each
 * font is read only once. Both methods return null when loading fails and store nothing, so a
 * failed font is tried again on the next call. getFZ does the same for one fixed font and also
 * turns OutOfMemoryError into null.
 */
package com.tallario.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {
    /**
     * Hashtable methods are synchronized, so individual gets and puts from several threads do not
     * corrupt the map.
     */
    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();
    private static final String TF_NAME_FZ = "fonts/FZLTHK.ttf";
    public static Typeface get(String name, Context context) {
        Typeface tf = fontCache.get(name);
        if(tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), name);
            }
            catch (Exception e) {
                return null;
            }
            fontCache.put(name, tf);
        }
        return tf;
    }

    /**
     * FZLTHK 字体
     */
    public static Typeface getFZ(Context context) {
        Typeface tf = fontCache.get(TF_NAME_FZ);
        if(tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), TF_NAME_FZ);
            }
            catch (Exception e) {
                return null;
            } catch (OutOfMemoryError e) {
                return null;
            }
            fontCache.put(TF_NAME_FZ, tf);
        }
        return tf;
    }
}
