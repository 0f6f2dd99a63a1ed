/*
 * Image helpers built on the Universal Image Loader caches and on BitmapLoader. saveImage writes a
 * downloaded picture into a folder, scaleBitmap centre-crops to a size, and prepareImage
 * re-encodes a picked file into a new JPEG.
 */
package com.tallario.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.tallario.common.BitmapLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Saves, crops and scales pictures, and copies a picked one for upload.
 */
public class BitmapUtil {

	public static boolean saveImage(String dir, String imageUrl) {
		if (imageUrl == null) return false;
		String name = Uri.parse(imageUrl).getLastPathSegment();
		// Takes the file name from the URL's last path segment and falls back to a timestamp name.
		if (name == null || name.length() == 0) name = System.currentTimeMillis() + ".jpg";
		String path = dir + File.separator + name;
		ImageLoader loader = ImageLoader.getInstance();
		File cached = loader.isInited() ? DiskCacheUtils.findInCache(imageUrl, loader.getDiskCache()) : null;
		// Copying the cached file's bytes keeps the original encoding; a cached bitmap is
		// re-encoded only when the disk cache has no copy.
		if (cached != null) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(cached);
				byte[] data = new byte[(int) cached.length()];
				int read = 0;
				while (read < data.length) {
					int n = in.read(data, read, data.length - read);
					if (n < 0) break;
					read += n;
				}
				return FileUtil.saveBytes(data, path);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		Bitmap bitmap = FileUtil.getCachedBitmap(imageUrl);
		return bitmap != null && FileUtil.saveBitmap(bitmap, path);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		// A null bitmap or a non-positive size returns the input unchanged.
		if (bitmap == null || width <= 0 || height <= 0) return bitmap;
		// Scales to cover the target and crops the centre: 1000x500 to 200x200 gives scale 0.4 and
		// a 500x500 crop from x 250, which comes out 200x200.
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		int cropWidth = Math.min(bitmap.getWidth(), Math.round(width / scale));
		int cropHeight = Math.min(bitmap.getHeight(), Math.round(height / scale));
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2, (bitmap.getHeight() - cropHeight) / 2,
				cropWidth, cropHeight, matrix, true);
	}

	public static String prepareImage(String dir, String srcPath) {
		try {
			Bitmap bitmap = BitmapLoader.decodeSampledBitmap(srcPath);
			if (bitmap == null) return null;
			// A timestamp name keeps each prepared copy separate; the result is null if decoding
			// or saving fails.
			String path = dir + File.separator + "photo_" + System.currentTimeMillis() + ".jpg";
			return FileUtil.saveBitmap(bitmap, path) ? path : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
