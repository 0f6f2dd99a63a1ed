/*
 * One picker cell holding a path; the camera tile is the item whose path equals
 * SelectorConfig.CAMERA_DIR.
 */
package com.tallario.imageselector.model;

import com.tallario.imageselector.SelectorConfig;

/**
 * A picture in the picker, or its camera tile.
 */
public class ImageItem {
    public String path;

    public ImageItem(String path) {
        this.path = path;
    }

    /**
     * Calling equals on the constant lets a null path return false.
     */
    public boolean isCamera() {
        return SelectorConfig.CAMERA_DIR.equals(path);
    }

    @Override
    public String toString() {
        return "ImageItem{path='" + path + "'}";
    }
}
