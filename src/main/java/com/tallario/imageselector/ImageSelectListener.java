/*
 * Callbacks for a tap on an image cell and for a tap on its check icon.
 */
package com.tallario.imageselector;

import com.tallario.imageselector.model.ImageItem;

public interface ImageSelectListener {
    void onImageClick(ImageItem imageItem);
    void onImageCheck(ImageItem imageItem);
}
