/*
 * Gives the barcode decoder rows and whole matrices of luminance bytes cut from a preview frame,
 * with no colour conversion. Reads take bytes straight from the frame's first plane, offset by
 * left and top. crop wraps the same array with shifted offsets instead of copying it. toBitmap
 * draws the same rectangle as opaque grey pixels.
 */
package com.fenletro.app.zxing.camera;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * The luminance of a camera preview frame in a YUV format whose first plane is the Y (luminance)
 * plane, such as NV21: the rectangle left, top, width, height of a dataWidth x dataHeight frame.
 */
public final class YuvLuminanceSource extends LuminanceSource {

	private final byte[] yuvData;
	private final int dataWidth;
	private final int dataHeight;
	private final int left;
	private final int top;

	public YuvLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height) {
		super(width, height);
		// With left 100, width 400, top 50 and height 300, the frame must be at least 500 wide and
		// 350 high.
		if (left + width > dataWidth || top + height > dataHeight) {
			throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
		}
		this.yuvData = yuvData;
		this.dataWidth = dataWidth;
		this.dataHeight = dataHeight;
		this.left = left;
		this.top = top;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		if (y < 0 || y >= getHeight()) {
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
		}
		int width = getWidth();
		if (row == null || row.length < width) {
			// A caller's buffer is reused when long enough, otherwise a new one is made, so
			// callers must use the returned array.
			row = new byte[width];
		}
		// Row y starts at (y + top) * dataWidth + left; for y 2, top 10, dataWidth 640 and left 20
		// that is 7700.
		System.arraycopy(yuvData, (y + top) * dataWidth + left, row, 0, width);
		return row;
	}

	@Override
	public byte[] getMatrix() {
		int width = getWidth();
		int height = getHeight();
		if (width == dataWidth && height == dataHeight) {
			// A 640x480 NV21 frame holds 460800 bytes, so only the first 307200, the Y plane, are
			// copied; an array of exactly that size is returned itself.
			return yuvData.length == width * height ? yuvData : java.util.Arrays.copyOf(yuvData, width * height);
		}
		byte[] matrix = new byte[width * height];
		for (int y = 0; y < height; y++) {
			System.arraycopy(yuvData, (y + top) * dataWidth + left, matrix, y * width, width);
		}
		return matrix;
	}

	@Override
	public boolean isCropSupported() {
		return true;
	}

	@Override
	public LuminanceSource crop(int left, int top, int width, int height) {
		// Offsets add up, so a crop of a crop stays relative to the full frame, and the
		// constructor's bounds check applies again.
		return new YuvLuminanceSource(yuvData, dataWidth, dataHeight, this.left + left, this.top + top, width, height);
	}

	/** The rectangle as a greyscale picture, as the capture screen shows the decoded frame. */
	public Bitmap toBitmap() {
		int width = getWidth();
		int height = getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int in = (y + top) * dataWidth + left;
			for (int x = 0; x < width; x++) {
				int grey = yuvData[in + x] & 0xff;
				// Multiplying by 0x00010101 copies grey into red, green and blue: grey 0x80 gives
				// 0xFF808080.
				pixels[y * width + x] = 0xFF000000 | (grey * 0x00010101);
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
