/*
 * Loads the typeface from the asset fz.ttf, kept in one static instance built from the first
 * getInstance context; if loading throws, getTypeface returns null.
 */
package com.jalvarix.viewcore.math;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {
	private static FontManager instance;

	private Typeface typeface;

	public static FontManager getInstance(Context context) {
		if (instance == null) {
			instance = new FontManager(context);
		}
		return instance;
	}

	public FontManager(Context context) {
		try {
			typeface = Typeface.createFromAsset(context.getAssets(), "fz.ttf");
		} catch (Exception e) {
			typeface = null;
		}
	}
	public Typeface getTypeface() {
		return typeface;
	}
}
