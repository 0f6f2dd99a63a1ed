/*
 * A folder entry for the picker, holding name, path, cover path and its own mutable ImageItem
 * list, which starts empty.
 */
package com.tallario.imageselector.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture folder with its cover and pictures.
 */
public class FolderItem {
    public String name;
    public String path;
    public String coverPath;
    public List<ImageItem> images = new ArrayList<ImageItem>();

    public FolderItem(String name, String path, String coverPath) {
        this.name = name;
        this.path = path;
        this.coverPath = coverPath;
    }

    /**
     * Count followed by a unit character, e.g. 12 pictures give "12张".
     */
    public String getImageCount() {
        return images.size() + "张";
    }
}
