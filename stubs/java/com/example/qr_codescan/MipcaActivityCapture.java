// Stand-in for the QR scan sample's capture screen: there is no camera here; a decode_succeeded message (a zxing Result) sent to getHandler() reaches onScanResult; after one result it waits for captureHandler.restartScan().
package com.example.qr_codescan;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.Result;

public class MipcaActivityCapture extends Activity {
    protected CaptureHandler captureHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        captureHandler = new CaptureHandler();
    }

    public Handler getHandler() {
        return captureHandler;
    }

    protected void onScanResult(byte[] rawResult, String resultString) {
    }

    public class CaptureHandler extends Handler {
        private boolean scanning = true;

        CaptureHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (scanning && msg.what == R.id.decode_succeeded && msg.obj instanceof Result) {
                scanning = false;
                Result result = (Result) msg.obj;
                onScanResult(result.getRawBytes(), result.getText());
            }
        }

        public void restartScan() {
            scanning = true;
        }
    }
}
