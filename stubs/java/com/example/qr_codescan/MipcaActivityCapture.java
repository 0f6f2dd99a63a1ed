// Stand-in for the QR scan sample's capture screen: no camera or viewfinder; while it is resumed its capture handler runs the decode thread on the camera stand-in's frames, and a decoded code reaches onScanResult; after one result it waits for captureHandler.restartScan().
package com.example.qr_codescan;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.fenletro.app.zxing.camera.CameraManager;
import com.fenletro.app.zxing.decode.CaptureActivityHandler;
import com.google.zxing.Result;

public class MipcaActivityCapture extends Activity {
    protected CaptureActivityHandler captureHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraManager.init(getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
    }

    public Handler getHandler() {
        return captureHandler;
    }

    /** A code the decode thread found. */
    public void handleDecode(Result result) {
        onScanResult(result.getRawBytes(), result.getText());
    }

    protected void onScanResult(byte[] rawResult, String resultString) {
    }
}
