/*
 * Blurs a bitmap by running a horizontal then vertical box blur three times over its ARGB pixels,
 * which approaches a Gaussian blur.
 */
package com.tallario.common;

import android.graphics.Bitmap;

/**
 * Blurs a picture.
 */
public class ImageBlur {

	public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
		// The source is blurred in place only when the caller allows it and it is mutable;
		// otherwise a mutable ARGB_8888 copy is made and the source stays as it was.
		Bitmap bitmap = canReuseInBitmap && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
		// A radius below 1 returns the bitmap, or its copy, unblurred.
		if (radius < 1) return bitmap;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Each pass reads one array and writes the other, so the two arrays take turns as source
		// and result.
		int[] pixels = new int[w * h];
		int[] buffer = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, buffer, w, h, radius, true);
			boxBlur(buffer, pixels, w, h, radius, false);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		for (int line = 0; line < lines; line++) {
			int start = horizontal ? line * w : line;
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				// Seeds a running sum of the 2r+1 pixels centred on index 0, clamping to the edge,
				// e.g. with r 2 pixel 0 is counted three times plus pixels 1 and 2.
				int p = in[start + clamp(i, len) * step];
				a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
			}
			int count = 2 * r + 1;
			for (int i = 0; i < len; i++) {
				// Writes the window's average, then slides the window one step: it adds pixel
				// i+r+1 and drops pixel i-r, each clamped, so each pixel costs the same whatever
				// the radius.
				out[start + i * step] = (a / count) << 24 | (red / count) << 16 | (g / count) << 8 | (b / count);
				int add = in[start + clamp(i + r + 1, len) * step];
				int sub = in[start + clamp(i - r, len) * step];
				// Alpha uses an unsigned shift so a high alpha byte does not give a negative
				// value.
				a += (add >>> 24) - (sub >>> 24);
				red += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
				g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
				b += (add & 0xff) - (sub & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
