/*
 * Groups barcode formats into three fixed lists: one-dimensional product and industrial codes, QR
 * codes, and Data Matrix.
 */
package com.fenletro.app.zxing.decode;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.List;

/** The barcode formats the decode thread looks for when the capture screen names none. */
final class DecodeFormats {

	/**
	 * Arrays.asList makes fixed-size lists, so adding to them throws.
	 */
	static final List<BarcodeFormat> ONE_D_FORMATS = Arrays.asList(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
			BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
			BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);
	static final List<BarcodeFormat> QR_CODE_FORMATS = Arrays.asList(BarcodeFormat.QR_CODE);
	static final List<BarcodeFormat> DATA_MATRIX_FORMATS = Arrays.asList(BarcodeFormat.DATA_MATRIX);

	/**
	 * Private, so only the static lists are used.
	 */
	private DecodeFormats() {
	}
}
