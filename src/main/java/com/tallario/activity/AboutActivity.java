/*
 * Shows either a QR code image or an about screen with the layout's image and a version label,
 * chosen by the boolean "qrcode" intent extra. The choice also sets the title and pageName, which
 * onResume and onPause report to the analytics agent as page start and end. The decoded QR bitmap
 * is kept in a field so onDestroy can recycle it.
 */
package com.tallario.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallario.BuildConfig;
import com.tallario.R;
import com.tallario.utils.Constants;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseActivity{
	private String pageName="AboutActivity";
	Bitmap bitmap =null;
	private Context context;

	@Override
	int getLayoutId(){
		return R.layout.activity_about;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setLeftIcon(R.drawable.icon50_back);
		ImageView view=findImageView(R.id.iv_activity_about_bg);
		try{
			// An absent extra counts as false, so the default is the about screen.
			boolean isQrCode=getIntent().getBooleanExtra("qrcode", false);
			if(isQrCode){
			pageName="AboutActivity_qrcode";
			setActionBarTitle(R.string.activity_setting_qrcode);
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.qrcode);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setImageBitmap(bitmap);
			}else{
				pageName="AboutActivity_about";
				setActionBarTitle(R.string.activity_setting_about);
				TextView version=findTextView(R.id.tv_activity_about_ver);
				// Sizes the image as a square a third of the screen width wide, a quarter of the
				// screen width from the top and centred; on a 1080 px wide screen that is 360 by
				// 360 px with a 270 px top margin. The label joins Constants.versionName and
				// BuildConfig.versionCode with a dot.
				RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(Constants.screenWidth/3,Constants.screenWidth/3);
				params.topMargin=Constants.screenWidth/4;
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				view.setLayoutParams(params);
				version.setText("version:"+Constants.versionName+"."+BuildConfig.versionCode);
			}
			context=this;
			MobclickAgent.openActivityDurationTrack(true);
		}catch(Exception e){
		}catch(OutOfMemoryError e){
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the QR branch sets bitmap, so in the about branch there is nothing to recycle.
		if(bitmap!=null && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap=null;
		}
		System.gc();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(context);
	}
	
	@Override
	protected void onBackClick(View view){
		super.onBackClick(view);
		finish();
	}
}
