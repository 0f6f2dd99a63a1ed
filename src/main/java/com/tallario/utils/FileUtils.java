/*
 * Measures, formats and clears the image cache folder that StorageUtils resolves from the
 * IMG_CACHE_DIR name. getCacheFileSize adds up file sizes recursively with getFileSize,
 * formetFileSize turns a byte count into a short text, and deleteCache removes the files through
 * deleteFile. Errors are swallowed throughout, so callers only see a size or a boolean.
 */
package com.tallario.utils;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具类
 */
public class FileUtils {
	public static final String IMG_CACHE_DIR = "nandu/cache";
	
	/**
	 * 取得缓存文件的大小
	 */
	public static long getCacheFileSize(Context context) {
		File cache = StorageUtils.getOwnCacheDirectory(context, IMG_CACHE_DIR);
		// 先判断指定目录的大小
		return getFileSize(cache);
	}
	
	 /**
	  * Deletes only the files directly inside the cache folder, leaves sub-folders alone and stops
	  * at the first failed delete; a missing folder gives false, and an exception returns the flag
	  * as last set.
	  */
	 public static  boolean deleteCache(Context context){
		    File cache = StorageUtils.getOwnCacheDirectory(context, IMG_CACHE_DIR);
		    boolean flag = true;
		   try{
		    if(cache.exists()&&cache.isDirectory()){
		     File files[]=cache.listFiles();
		     for(int i=0;i<files.length;i++){
		      if(files[i].isFile()){
		       flag = deleteFile(files[i].getAbsolutePath());
		       if(!flag) break;
		      }
		     }
		    }else{
		     flag=false;
		    }
		   }catch(Exception e){
		   }
		    return flag;
		 }
	
	/**
	 * 取得文件夹大小
	 */
	public static long getFileSize(File f) {
		long size = 0;
		try {
			File flist[] = f.listFiles();
		    for (int i = 0; i < flist.length; i++) {
		    	if (flist[i].isDirectory()) {
		    		size = size + getFileSize(flist[i]);
		    	} else {
		    		size = size + flist[i].length();
		    	}
		    }
		}catch(Exception e) {
			
		}
		return size;
	}
	
	/**
	 * Uses 1024-based steps; e.g. 1536 gives 1.5 formatted as "1.50K", and 0 formats to ".00",
	 * which the B branch prefixes to "0.00B".
	 */
	public static String formetFileSize(long  fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS < 1024) {
        	fileSizeString = df.format((double) fileS) + "B";
            // Only this branch can produce a value below 1; the other branches always have a
            // leading digit.
            fileSizeString = fileSizeString.indexOf(".") == 0? ("0" + fileSizeString) : fileSizeString;
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
	}
	
	
	/**
	 * Returns true only when the path names an existing regular file and delete succeeds.
	 */
	public static boolean deleteFile(String sPath) {
		boolean flag = false;
	    try {
	    	File file = new File(sPath);
		    // 路径为文件且存在则进行删除
		    if (file.isFile() && file.exists()) {
		    	flag = file.delete();
		    }
	    }catch(Exception e) {
	    	
	    }
	    return flag;
	}
	
}
