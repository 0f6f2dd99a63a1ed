// Stand-in for the QR scan sample's capture handler: starts the decode thread, asks the camera stand-in for frames, hands a decoded code to the capture screen and, after a failed frame, asks for the next one.
package com.fenletro.app.zxing.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.qr_codescan.MipcaActivityCapture;
import com.example.qr_codescan.R;
import com.fenletro.app.zxing.camera.CameraManager;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class CaptureActivityHandler extends Handler {

    private final MipcaActivityCapture activity;
    private final DecodeThread decodeThread;
    private boolean scanning;

    public CaptureActivityHandler(MipcaActivityCapture activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        // Result points found while decoding are dropped here, whereas the zxing sample passes a
        // callback that draws them on its viewfinder.
        decodeThread = new DecodeThread(activity, null, null, new ResultPointCallback() {
            public void foundPossibleResultPoint(ResultPoint point) {
            }
        });
        decodeThread.start();
        CameraManager.get().startPreview();
        restartScan();
    }

    /**
     * Only the two decode results are handled here, whereas the zxing sample's handler also acts
     * on messages such as auto_focus and restart_preview.
     */
    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode_succeeded && scanning) {
            scanning = false;
            activity.handleDecode((Result) message.obj);
        } else if (message.what == R.id.decode_failed && scanning) {
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    public void restartScan() {
        scanning = true;
        CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
    }

    public void quitSynchronously() {
        scanning = false;
        CameraManager.get().stopPreview();
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            decodeThread.join(500);
        } catch (InterruptedException e) {
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}
