/*
 * Shows one full-screen image with a back arrow in the action bar. When the launching intent
 * carries the boolean extra "qrcode" set to true, it shows the QR-code drawable; otherwise it
 * shows the about drawable, each with its matching title. Tapping the left action-bar icon closes
 * the screen.
 */
package com.tallario;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class AboutActivity extends BaseActionBarActivity {

    @Override
    int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionbarLeftDrawable(R.drawable.icon_back);
        ImageView ivBg = findImageViewById(R.id.iv_activity_about_bg);
        Bitmap bg = null;
        // Decoding errors are caught and ignored, including OutOfMemoryError on a large bitmap, so
        // the screen still opens with an empty image view.
        try {
            boolean isQRCode = getIntent().getBooleanExtra("qrcode", false);
            if(isQRCode){
            	setActionbarTitle(R.string.activity_setting_qrcode);
            	bg = BitmapFactory.decodeResource(getResources(), R.drawable.qrcode);
            } else {
            	setActionbarTitle(R.string.activity_setting_about);
            	bg = BitmapFactory.decodeResource(getResources(), R.drawable.about);
            }
			ivBg.setImageBitmap(bg);
		} catch (Exception | OutOfMemoryError e) {
		}
    }

    @Override
    protected void onAcionbarLeftClick(View v){
    	super.onAcionbarLeftClick(v);
    	finish();
    }
    
}
