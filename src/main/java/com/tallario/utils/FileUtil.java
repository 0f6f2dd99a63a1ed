/*
 * Works out the app's storage root at startup and builds helpers on it. They persist bytes, text,
 * serialized objects and bitmaps, look up images cached by Universal Image Loader, measure and
 * clear the cache tree and the WebView cache folders, and turn content URIs into file paths.
 * initAppDirectory must run first: it fills AppConstants.externalDataDir and externalCacheDir,
 * which the key-based object methods and the history methods rely on, and it fills webCacheDirs.
 * Failures are printed and returned as false or null, never thrown.
 */
package com.tallario.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tallario.common.AppConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.List;

/**
 * Sets up the app's folders and reads, writes and clears its files and caches.
 */
public class FileUtil {

	/**
	 * Until initAppDirectory runs, this stays empty, so getWebCacheSize returns 0 and
	 * clearWebCache returns true without doing anything.
	 */
	private static File[] webCacheDirs = new File[0];

	public static void initAppDirectory(Context context, String appDirName) {
		// Uses external storage when it is mounted and the app's internal files folder otherwise,
		// so the root can change with the storage state.
		File base = isSdCardAvailable() ? new File(Environment.getExternalStorageDirectory(), appDirName)
				: new File(context.getFilesDir(), appDirName);
		// The trailing separator lets later code build child paths by plain concatenation: a root
		// of /x/App gives /x/App/ here and /x/App/cache/ for the cache folder.
		AppConstants.externalDataDir = base.getAbsolutePath() + File.separator;
		AppConstants.externalCacheDir = AppConstants.externalDataDir + "cache" + File.separator;
		new File(AppConstants.externalCacheDir + AppConstants.dataDirName).mkdirs();
		new File(AppConstants.externalCacheDir + AppConstants.adDirName).mkdirs();
		new File(AppConstants.externalDataDir + AppConstants.noMediaName).mkdirs();
		new File(AppConstants.cameraDir).mkdirs();
		File cacheDir = context.getCacheDir();
		// These are the folder names a WebView may use under the app cache folder; a missing one
		// just has nothing to list or delete.
		webCacheDirs = new File[] { new File(cacheDir, "webviewCache"), new File(cacheDir, "WebView"),
				new File(cacheDir, "org.chromium.android_webview") };
	}

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSdCardWritable() {
		return isSdCardAvailable() && Environment.getExternalStorageDirectory().canWrite();
	}

	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean saveBytes(byte[] data, String path) {
		if (data == null) return false;
		OutputStream out = null;
		try {
			File file = new File(path);
			// Creates missing parent folders so a fresh path can be written; FileOutputStream
			// truncates any existing file.
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	public static String readString(String dir, String name) {
		File file = new File(dir, name);
		// A missing path, a directory and a read error all return null, so callers cannot tell
		// them apart.
		if (!file.isFile()) return null;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Copies in chunks of 4096 bytes and decodes as UTF-8 only once at the end, so a
			// multi-byte character split across two chunks still decodes correctly.
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * The key becomes the file name inside the data folder under the cache root.
	 */
	public static boolean saveObject(Object object, String key) {
		return saveObject(object, AppConstants.externalCacheDir + AppConstants.dataDirName, key);
	}

	public static Object readObject(String key) {
		return readObject(AppConstants.externalCacheDir + AppConstants.dataDirName, key);
	}

	public static boolean saveObject(Object object, String dir, String name) {
		ObjectOutputStream out = null;
		try {
			new File(dir).mkdirs();
			out = new ObjectOutputStream(new FileOutputStream(new File(dir, name)));
			out.writeObject(object);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	public static Object readObject(String dir, String name) {
		File file = new File(dir, name);
		if (!file.isFile()) return null;
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// The cache sits on shared storage, so only the app's beans and the java.lang and
					// java.util types they hold are read back.
					String className = desc.getName().replaceFirst("^\\[+L?", "");
					if (className.contains(".") && !className.startsWith("com.tallario.") && !className.startsWith("java.lang.")
							&& !className.startsWith("java.util.")) {
						throw new InvalidClassException(desc.getName(), "not a cached bean");
					}
					return super.resolveClass(desc);
				}
			};
			// A rejected class surfaces as InvalidClassException, is caught below, and gives null
			// like any other failure.
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	public static boolean saveBitmap(Bitmap bitmap, String path) {
		OutputStream out = null;
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			// The format is chosen from the extension, ignoring case: .png writes PNG and anything
			// else writes JPEG at quality 100.
			Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			return bitmap.compress(format, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	public static Bitmap getCachedBitmap(String url) {
		ImageLoader loader = ImageLoader.getInstance();
		// Returns null before touching either cache if the loader has not been initialised.
		if (url == null || !loader.isInited()) return null;
		List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(url, loader.getMemoryCache());
		// The memory cache can hold several sizes for one URL; the first one that is not recycled
		// wins.
		for (Bitmap bitmap : bitmaps) {
			if (bitmap != null && !bitmap.isRecycled()) return bitmap;
		}
		File file = DiskCacheUtils.findInCache(url, loader.getDiskCache());
		// On a disk hit, the whole file is decoded again on every call and is not put back into
		// the memory cache.
		return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public static void clearUpdateFiles() {
		// listFiles returns null when the folder is missing or is not a directory.
		File[] files = new File(AppConstants.downloadDir).listFiles();
		if (files == null) return;
		for (File file : files) {
			// Only top-level .apk files are removed; subfolders are not searched.
			if (file.isFile() && file.getName().toLowerCase().endsWith(".apk")) {
				file.delete();
			}
		}
	}

	public static long getHistorySize() {
		return FileUtils.getFileSize(new File(AppConstants.externalCacheDir));
	}

	public static boolean clearHistory() {
		// Empties the cache tree but keeps its folders, so the structure created by
		// initAppDirectory survives a clear.
		return deleteContents(new File(AppConstants.externalCacheDir));
	}

	public static long getWebCacheSize() {
		long size = 0;
		for (File dir : webCacheDirs) {
			size += FileUtils.getFileSize(dir);
		}
		return size;
	}

	public static boolean clearWebCache() {
		boolean ok = true;
		for (File dir : webCacheDirs) {
			// The non-short-circuit &= tries every folder even after one fails, and reports false
			// if any deletion failed.
			ok &= deleteContents(dir);
		}
		return ok;
	}

	private static boolean deleteContents(File dir) {
		File[] files = dir.listFiles();
		// A missing or unlistable folder counts as success.
		if (files == null) return true;
		boolean ok = true;
		for (File file : files) {
			if (file.isDirectory()) {
				// Recursion deletes only files, never the folders themselves.
				ok &= deleteContents(file);
			} else {
				ok &= file.delete();
			}
		}
		return ok;
	}

	public static String getFilePathFromUri(Context context, Uri uri) {
		if (uri == null) return null;
		if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
		// Document URIs are resolved by authority; an unrecognised authority returns null.
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				String[] split = docId.split(":");
				// Only the primary volume is resolved: "primary:DCIM/a.jpg" gives the external
				// root plus "/DCIM/a.jpg", and other volumes give null.
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// A "raw:" id already holds the path. A numeric id is looked up in the public
				// downloads table, and any other id returns null.
				if (docId.startsWith("raw:")) return docId.substring(4);
				try {
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.parseLong(docId));
					return queryDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				String[] split = docId.split(":");
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				if (contentUri == null || split.length < 2) return null;
				// For example, "image:42" queries the Images table for the row with _id 42.
				return queryDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return queryDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			// Only the _data column is requested. If it is absent, getColumnIndexOrThrow throws,
			// the exception is caught, and null is returned.
			cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * Close errors are printed and swallowed so they do not hide the caller's return value.
	 */
	private static void close(java.io.Closeable closeable) {
		if (closeable == null) return;
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
