/*
 * Delegates to Glide, which binds the request to the view, so a later load into the same view
 * replaces an earlier one.
 */
package com.tallario.imageselector.util;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a picture into an image view.
 */
public class ImageLoader {
    public static void load(Uri uri, ImageView view) {
        Glide.with(view).load(uri).into(view);
    }
}
