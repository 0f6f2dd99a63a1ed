/*
 * Tracks the picked picture paths in one static list. paths, selectedPaths and SELECTED_IMAGES are
 * the same list object, so a change made through any of the names shows through all of them.
 */
package com.tallario.imageselector.data;

import android.graphics.Bitmap;

import com.tallario.common.BitmapLoader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds the paths of the picked pictures.
 */
public class SelectedImages {
    public static final ArrayList<String> paths = new ArrayList<String>();
    public static final ArrayList<String> selectedPaths = paths;
    public static final ArrayList<String> SELECTED_IMAGES = paths;
    public static boolean maxReached = false;

    public static boolean contains(String path) {
        return paths.contains(path);
    }

    /**
     * Removes the path if present and otherwise appends it, so picking order is kept;
     * ArrayList.remove drops only the first equal entry.
     */
    public static void toggle(String path) {
        if (!paths.remove(path)) {
            paths.add(path);
        }
    }

    public static void reset() {
        paths.clear();
        maxReached = false;
    }

    /**
     * Returns null instead of throwing when BitmapLoader reports an IOException.
     */
    public static Bitmap decodeBitmap(String path) {
        try {
            return BitmapLoader.decodeSampledBitmap(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
