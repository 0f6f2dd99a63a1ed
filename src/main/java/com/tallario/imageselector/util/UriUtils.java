package com.tallario.imageselector.util;

import android.content.ContentResolver;
import android.net.Uri;

import com.tallario.R;

/**
 * Gives the URI of one of the app's resources.
 */
public class UriUtils {
    public static Uri resourceUri(int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + R.class.getPackage().getName() + "/" + resId);
    }
}
