/*
 * Decodes camera preview frames on the decode thread's looper. Each decode message carries a
 * luminance byte array plus its width and height. decodeFrame rotates the frame by 90 degrees,
 * wraps it in a ZXing binary bitmap and hands it to one MultiFormatReader, set up with the hints
 * from DecodeThread. The outcome goes back to the capture activity's handler as a success message
 * with the result and a bitmap, or as a failure message. A quit message stops the looper and so
 * ends the thread.
 */
package com.fenletro.app.zxing.decode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.example.qr_codescan.MipcaActivityCapture;
import com.example.qr_codescan.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.fenletro.app.zxing.camera.CameraManager;
import com.fenletro.app.zxing.camera.YuvLuminanceSource;

import java.util.Hashtable;

final class DecodeHandler extends Handler {

	private static final String TAG = DecodeHandler.class.getSimpleName();
	private final MipcaActivityCapture activity;
	private final MultiFormatReader reader;

	/**
	 * The reader is built once per handler and reused for every frame; the hints fix which formats
	 * it tries.
	 */
	DecodeHandler(MipcaActivityCapture activity,Hashtable<DecodeHintType, Object> hints) {
		reader = new MultiFormatReader();
		reader.setHints(hints);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {

		// arg1 and arg2 hold the frame width and height as the camera delivered them, before
		// rotation.
		if (message.what == R.id.decode) {
			decodeFrame((byte[]) message.obj, message.arg1,message.arg2);
		}
		else if (message.what == R.id.quit) {
			// Makes Looper.loop in DecodeThread.run return, so the thread finishes after this
			// message.
			Looper.myLooper().quit();
		}
	}
	private void decodeFrame(byte[] data, int width, int height) {

		long start = System.currentTimeMillis();
        Result rawResult = null; 
        //竖屏时图片旋转90度
        byte[] rotatedData = new byte[data.length]; 
        for (int y = 0; y < height; y++) { 
                for (int x = 0; x < width; x++){ 
                        // Pixel (x, y) lands at row x, column height-1-y of an image height pixels
                        // wide, a clockwise turn. With width 4 and height 2, index 0 goes to 1 and
                        // index 7 goes to 6. Only the first width*height bytes are written; the
                        // rest of rotatedData stays zero.
                        rotatedData[x * height + height - y - 1] = data[x + y * width]; 
                } 
        } 
        int tmp = width; // Here we are swapping width and height for the rotated frame
        width = height; 
        height = tmp; 
        YuvLuminanceSource source = CameraManager.get().buildLuminanceSource(rotatedData, width, height); 
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source)); 
        try { 
                rawResult = reader.decodeWithState(bitmap); 
        } catch (ReaderException re) { 
                 // continue 
        } finally { 
                 // Runs whether or not a code was found, clearing the reader's per-image state
                 // before the same reader takes the next frame.
                 reader.reset(); 
        } 
        //结果写入message
        if (rawResult != null) { 
        		long end = System.currentTimeMillis();
        		Log.d(TAG, "Found barcode (" + (end - start) + " ms):\n" + rawResult.toString());
                // The Result rides as obj, and the luminance image is attached as a bitmap under
                // BARCODE_BITMAP.
                Message m = Message.obtain(activity.getHandler(), R.id.decode_succeeded, rawResult); 
                Bundle bundle = new Bundle(); 
                bundle.putParcelable(DecodeThread.BARCODE_BITMAP, source.toBitmap()); 
                m.setData(bundle); 
                m.sendToTarget(); 
        } else { 
                Message m = Message.obtain(activity.getHandler(), R.id.decode_failed); 
                m.sendToTarget(); 
        } 				
	}
}
