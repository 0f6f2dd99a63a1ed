/*
 * Decodes an image file into a Bitmap shrunk by a power of two so that neither side exceeds 1000
 * pixels. It reads the file twice, once for dimensions only and once for pixels.
 */
package com.tallario.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BitmapLoader {
	public static int minimumSampleIndex = 0;
	public static int maxDimensionLimit = 9;

	public static Bitmap decodeSampledBitmap(String filePath) throws IOException {
		BufferedInputStream input = new BufferedInputStream(new FileInputStream(new File(filePath)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(input, null, options);
		input.close();
		// halve until both sides fit within 1000 pixels
		int sampleIndex = 0;
		while (true) {
			// Worked example: for 3000x2000, shifts of 0 and 1 still leave 3000 and 1500 above
			// 1000, while a shift of 2 gives 750x500, so sampleIndex ends at 2. If bounds decoding
			// fails, both sizes are -1 and the loop exits at once.
			if ((options.outWidth >> sampleIndex) > 1000 || (options.outHeight >> sampleIndex) > 1000) {
				sampleIndex++;
			} else {
				break;
			}
		}
		// A fresh stream is opened because the first one was consumed and closed by the bounds
		// pass.
		BufferedInputStream input2 = new BufferedInputStream(new FileInputStream(new File(filePath)));
		// 2 to the power 2 yields 4.0, cast to a sample size of 4.
		options.inSampleSize = (int) Math.pow(2d, sampleIndex);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(input2, null, options);
		input2.close();
		return bitmap;
	}

}
