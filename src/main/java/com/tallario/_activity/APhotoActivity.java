/*
 * Shows one image full screen in a zoomable PhotoView and lets the user save it. initViews reads
 * the URL from the "imgurl" extra into imageUrl, which saveImage reads later. A long press opens a
 * save popup that is built once and then reused. Its button saves the image under
 * AppConstants.downloadDir and then closes the popup.
 */
package com.tallario._activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tallario.R;
import com.tallario.common.AppConstants;
import com.tallario.common.Logger2;
import uk.co.senab.photoview.PhotoView;
import com.tallario.utils.BitmapUtil;
import com.tallario.utils.FileUtil;

import java.io.File;

/**
 * 查看大图
 * 
 */
public class APhotoActivity extends BaseActionBarActivity implements
		View.OnLongClickListener {
	private String imageUrl;
	/* 保存图片弹窗 */
	private PopupWindow popupWindow = null;
	@Override
	int getLayoutId() {
		return R.layout.activity_aphoto;
	}

	@Override
	protected void initViews() {
		super.initViews();
		// A missing extra leaves imageUrl null, so nothing is loaded, but the long-press listener
		// is still attached.
		imageUrl = getIntent().getStringExtra("imgurl");
		Logger2.logInfo("APhotoActivity", imageUrl);
		PhotoView iv = (PhotoView) findViewById(R.id.pv_big);
		setActionbarLeftDrawable(R.drawable.ico50_arrow);
		if (imageUrl != null && !imageUrl.equals("")) {
			 // URLs ending in ".gif" load through Glide with the inherited requestOptions; others,
			 // such as "a.jpg", load through the inherited imageLoader.
			 if (imageUrl.endsWith(".gif")) {// 判断是否是gif
			 Glide.with(this).load(imageUrl).apply(requestOptions).into(iv);
			 } else {
			imageLoader.displayImage(imageUrl, iv, iconOptions);
			 }
		}
		iv.setOnLongClickListener(this);
		

	}

	
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.pv_big:// 长按弹出保存选项
			showPopupWindow(v);
			break;
		}
		// Returning false leaves the long press unconsumed.
		return false;
	}
	private void showPopupWindow(View parent) {
		// Built on the first long press only; later presses show the same window with the same
		// click listener.
		if (popupWindow == null) {
			View popUpView = LayoutInflater.from(this).inflate(
					R.layout.popup_open_with_pic, null);
			TextView tvAdImg = (TextView) popUpView
					.findViewById(R.id.tv_popup_save);
			tvAdImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveImage();
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			});
			// The last argument makes the window focusable; the background and outside-touch
			// settings below let a tap outside close it.
			popupWindow = new PopupWindow(popUpView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
		}
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * 保存图片
	 */
	private void saveImage() {
		if (!FileUtil.isSdCardAvailable()) {
			showToast(R.string.str_sdcard_can_not_use);
		} else {
			File imgFile = new File(AppConstants.downloadDir);
			if (imgFile != null) {
				// Gets the folder's absolute path and the original URL; the boolean result picks
				// the success or failure toast.
				if (BitmapUtil.saveImage(imgFile.getAbsolutePath(), imageUrl)) {
					showToast("保存成功");
				} else {
					showToast("保存失败");
				}
			}
		}
	}
	
	
}
