/*
 * A lazily created singleton that sizes and empties two disk caches: Universal Image Loader's,
 * only when that loader has been initialised, and Glide's photo cache directory.
 */
package com.tallario.common;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallario.utils.FileUtils;

import java.io.File;

/**
 * Measures and clears the picture caches.
 */
public class ImageCacheManager {

	private static ImageCacheManager instance;

	public static synchronized ImageCacheManager getInstance() {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	public long getCacheSize(Context context) {
		long size = 0;
		// The loader's cache is counted only after it has been initialised; otherwise only Glide's
		// directory adds to the total.
		if (ImageLoader.getInstance().isInited()) {
			size += FileUtils.getFileSize(ImageLoader.getInstance().getDiskCache().getDirectory());
		}
		File glideDir = Glide.getPhotoCacheDir(context);
		if (glideDir != null) {
			size += FileUtils.getFileSize(glideDir);
		}
		return size;
	}

	public boolean clearAllCache(Context context) {
		try {
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
			}
			// Glide needs its disk cache cleared off the main thread; the exception it throws
			// there is caught below and gives false.
			Glide.get(context).clearDiskCache();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
