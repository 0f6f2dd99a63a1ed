/*
 * Typed get and put helpers over the private SharedPreferences file "nandu", which each call
 * reopens by name. A null context makes every write do nothing and every read return its default.
 * Each write uses commit(), which writes to disk on the calling thread; its success flag is thrown
 * away. The one-argument-shorter getters fall back to 0, null or false.
 */
package com.tallario.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferenceUtils {
	public static void putInt(Context context, String key, int value){
		if( context == null ){
			return;
		}
		
		SharedPreferences preferences = context.getSharedPreferences("nandu",Context.MODE_PRIVATE);
		if( preferences != null ){
			Editor editor = preferences.edit();
			editor.putInt(key, value);
			// commit() blocks until the value is on disk. apply() would return at once and write
			// in the background.
			editor.commit();
		}
	}
	
	public static void putString(Context context, String key, String value){
		if( context == null ){
			return;
		}
		
		SharedPreferences preferences = context.getSharedPreferences("nandu",Context.MODE_PRIVATE);
		if( preferences != null ){
			Editor editor = preferences.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}
	
	public static void putLong(Context context, String key, long value){
		if( context == null ){
			return;
		}
		
		SharedPreferences preferences = context.getSharedPreferences("nandu",Context.MODE_PRIVATE);
		if( preferences != null ){
			Editor editor = preferences.edit();
			editor.putLong(key, value);
			editor.commit();
		}
	}
	
	public static void putBoolean(Context context, String key, boolean value){
		if( context == null ){
			return;
		}
		
		SharedPreferences preferences = context.getSharedPreferences("nandu",Context.MODE_PRIVATE);
		if( preferences != null ){
			Editor editor = preferences.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}
	
	/**
	 * The result is a boxed Boolean, but it is never null, because it starts from the primitive
	 * default.
	 */
	public static Boolean getBoolean(Context context, String key, boolean defaultvalue){
		Boolean result = defaultvalue;
		if( context == null ){
			return result;
		}
		
		SharedPreferences preferences = context.getSharedPreferences("nandu",Context.MODE_PRIVATE);
		if( preferences != null ){
			// If the key holds a value of another type, SharedPreferences throws
			// ClassCastException, and nothing here catches it.
			result = preferences.getBoolean(key, defaultvalue);
		}
		
		return result;
	}
	
	public static String getString(Context context, String key, String defaultvalue){
		String result = defaultvalue;
		if( context == null ){
			return result;
		}
		
		SharedPreferences preferences = context.getSharedPreferences("nandu",Context.MODE_PRIVATE);
		if( preferences != null ){
			result = preferences.getString(key, defaultvalue);
		}
		
		return result;
	}
	
	public static int getInt(Context context, String key, int defaultvalue){
		int result = defaultvalue;
		if( context == null ){
			return result;
		}
		
		SharedPreferences preferences = context.getSharedPreferences("nandu",Context.MODE_PRIVATE);
		if( preferences != null ){
			result = preferences.getInt(key, defaultvalue);
		}
		
		return result;
	}
	
	public static long getLong(Context context, String key, long defaultvalue){
		long result = defaultvalue;
		if( context == null ){
			return result;
		}
		
		SharedPreferences preferences = context.getSharedPreferences("nandu",Context.MODE_PRIVATE);
		if( preferences != null ){
			result = preferences.getLong(key, defaultvalue);
		}
		
		return result;
	}
	
	public static long getLong(Context context, String key){
		return getLong(context, key, 0);
	}
	
	public static String getString(Context context, String key){
		// A missing key gives null, so callers must check for it before they use the string.
		return getString(context, key, null);
	}
	
	public static int getInt(Context context, String key){
		return getInt(context, key, 0);
	}
	
	public static boolean getBoolean(Context context, String key){
		return getBoolean(context, key, false);
	}
}
