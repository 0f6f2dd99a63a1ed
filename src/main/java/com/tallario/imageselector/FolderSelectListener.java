/*
 * Callback that receives the folder a user taps in the folder list.
 */
package com.tallario.imageselector;

import com.tallario.imageselector.model.FolderItem;

public interface FolderSelectListener {
    void onFolderSelected(FolderItem folder);
}
