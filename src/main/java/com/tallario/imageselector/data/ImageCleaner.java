/*
 * Keeps the picker's shared static state: all folders, the flattened picture list for whichever
 * folder selectFolder last chose, and that folder's index. clean resets all three.
 */
package com.tallario.imageselector.data;

import com.tallario.imageselector.SelectorConfig;
import com.tallario.imageselector.model.FolderItem;
import com.tallario.imageselector.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the picture folders and the pictures of the shown folder.
 */
public class ImageCleaner {
    public static final List<FolderItem> folders = new ArrayList<FolderItem>();
    public static final List<ImageItem> images = new ArrayList<ImageItem>();
    public static int currentFolderIndex = 0;

    public static void selectFolder(FolderItem folder, int index) {
        currentFolderIndex = index;
        images.clear();
        // Only the first folder gets the camera tile, and only when SHOW_CAMERA is on; every
        // picture then sits one position later, e.g. the folder's first picture is at index 1.
        if (index == 0 && SelectorConfig.SHOW_CAMERA) {
            images.add(new ImageItem(SelectorConfig.CAMERA_DIR));
        }
        images.addAll(folder.images);
    }

    public static void clean() {
        folders.clear();
        images.clear();
        currentFolderIndex = 0;
    }
}
