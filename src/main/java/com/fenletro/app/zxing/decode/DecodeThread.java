/*
 * Runs a dedicated looper thread that owns the DecodeHandler, and builds the decode hints that
 * handler uses. A caller constructs and starts the thread, then calls getHandler. getHandler
 * blocks on a latch until run has created the handler.
 */
package com.fenletro.app.zxing.decode;

import android.os.Handler;
import android.os.Looper;

import com.example.qr_codescan.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {

	public static final String BARCODE_BITMAP = "barcode_bitmap";
	private final MipcaActivityCapture activity;
	private final Hashtable<DecodeHintType, Object> hints;
	private Handler handler;
	private final CountDownLatch handlerReady;

	DecodeThread(MipcaActivityCapture activity,Vector<BarcodeFormat> decodeFormats, String characterSet,ResultPointCallback resultPointCallback) {
		this.activity = activity;
		handlerReady = new CountDownLatch(1);
		hints = new Hashtable<DecodeHintType, Object>(3);
		// A null or empty format list is replaced by the union of the one-dimensional, QR and Data
		// Matrix format sets.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.addAll(DecodeFormats.ONE_D_FORMATS);
			decodeFormats.addAll(DecodeFormats.QR_CODE_FORMATS);			
			decodeFormats.addAll(DecodeFormats.DATA_MATRIX_FORMATS);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,resultPointCallback);
	}

	Handler getHandler() {
		try {
			// Waits until run has counted down; if interrupted, it returns whatever handler is
			// set, possibly null.
			handlerReady.await();
		} catch (InterruptedException ie) {
		}
		return handler;
	}

	@Override
	public void run() {
		// Must precede the handler's creation, because a Handler binds to the current thread's
		// looper when it is constructed.
		Looper.prepare();
		handler = new DecodeHandler(activity, hints);
		// Counted down only after the field is assigned, so a caller released from getHandler sees
		// the handler.
		handlerReady.countDown();
		Looper.loop();
	}

}
