// Stand-in for the QR scan sample's capture screen: there is no camera here; a decode_succeeded message (a zxing Result) sent to getHandler() reaches onScanResult.
package com.example.qr_codescan;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.Result;

public class MipcaActivityCapture extends Activity {
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.decode_succeeded && msg.obj instanceof Result) {
                    Result result = (Result) msg.obj;
                    onScanResult(result.getRawBytes(), result.getText());
                }
            }
        };
    }

    public Handler getHandler() {
        return handler;
    }

    protected void onScanResult(byte[] rawResult, String resultString) {
    }
}
