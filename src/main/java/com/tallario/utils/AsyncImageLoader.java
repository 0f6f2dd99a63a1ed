/*
 * A single static map from URL to a soft-referenced bitmap. The garbage collector can clear a
 * reference, so get() may return null, and the HashMap has no synchronization of its own.
 */
package com.tallario.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The older photo screen's bitmap cache, by image URL; the screen recycles an album's entries when it
 * closes. (The photo pager that the screen now uses loads through Glide, which keeps its own.)
 */
public class AsyncImageLoader {
	public static final Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
}
