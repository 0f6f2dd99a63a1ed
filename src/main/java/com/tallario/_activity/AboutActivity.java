/*
 * Shows one of two static pages, chosen by the boolean "qrcode" extra: a QR code image decoded
 * from a drawable, or an about page with a sized logo and a version line. The decoded bitmap is
 * kept in a field so onDestroy can recycle it, and the about branch leaves that field null.
 */
package com.tallario._activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallario.R;
import com.tallario.common.AppConstants;

public class AboutActivity extends BaseActionBarActivity {
	private String pageTag = "AboutActivity";
	Bitmap bitmap = null;

	@Override
	int getLayoutId() {
		return R.layout.activity_about;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionbarLeftDrawable(R.drawable.ico50_arrow);
		ImageView iv = (ImageView) findViewById(R.id.iv_activity_about_bg);
		try {
			// A missing extra defaults to false, so the about page is what opens by default.
			if (getIntent().getBooleanExtra("qrcode", false)) {
				pageTag = "AboutActivity_qrcode";
				setTitleText(R.string.activity_setting_qrcode);
				 bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.qrcode);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setImageBitmap(bitmap);
			} else {
				pageTag = "AboutActivity_about";
				setTitleText(R.string.activity_setting_about);
				TextView tvVer = (TextView) findViewById(R.id.tv_activity_about_ver);
				 // The image is a square a third of AppConstants.screenWidth wide, placed a quarter
				 // of it down; for 1080 that gives 360 square and 270 top margin.
				 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						 AppConstants.screenWidth /3,
						 AppConstants.screenWidth /3);
				 params.topMargin = AppConstants.screenWidth / 4;
				 params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				 iv.setLayoutParams(params);
				tvVer.setText("version:" + AppConstants.versionName + "."
						+ AppConstants.versionCode);
				// Tapping the image shows the line and name views; nothing here hides them again.
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						findViewById(R.id.tv_activity_about_line)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.tv_activity_about_name).setVisibility(
								View.VISIBLE);
					}
				});
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the field after recycling means a repeated check finds nothing to recycle.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();
	}
}
