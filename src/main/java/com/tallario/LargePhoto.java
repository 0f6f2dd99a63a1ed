/*
 * Shows one photo in a zoomable view and lets the user save a larger version to local storage. The
 * small and large image addresses come from the launching intent's extras. The small one is loaded
 * into the view over a placeholder, and a PhotoViewAttacher handles zoom, pan and tap callbacks.
 * The action bar's right button downloads the large image, skips the download when a file for the
 * same address already exists, and writes the bytes on a background task.
 */
package com.tallario;

import com.tallario._activity.NanDuApplication;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.tallario.utils.Constants;
import com.tallario.utils.FileUtil;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;
import com.tallario.utils.FileUtil;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import cz.msebera.android.httpclient.Header;

public class LargePhoto extends BaseActionBarActivity implements View.OnClickListener {
	private String smallPhotoSrc, largePhotoSrc;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras, both addresses stay null.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			smallPhotoSrc = bundle.getString("smallPhotoSrc");
			largePhotoSrc = bundle.getString("largePhotoSrc");
		}
		init();
		displayPhoto();

		setActionbarTitle(R.string.str_pic);
		setActionbarRightDrawable(R.drawable.download_bt_selector);
		setActionbarLeftDrawable(R.drawable.icon_back);
	}

	@Override
	int getLayoutId() {
		return R.layout.photo;
	}

	private ImageView mImageView;

	private void init() {
		mImageView = (ImageView) findViewById(R.id.photoLargePhoto);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void displayPhoto() {
		String data = ((NanDuApplication) getApplication()).getPhotoHtml();
		data.replace("[photoUrl]", smallPhotoSrc);
		Drawable drawable = getResources().getDrawable(R.drawable.wallpaper);
		mImageView.setImageDrawable(drawable);
		// Wraps the view to add zoom and pan, with listeners for matrix changes and taps.
		mAttacher = new PhotoViewAttacher(mImageView);
		mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
		// The wallpaper shows until the photo is loaded; the attacher then fits the photo.
		ImageLoader.getInstance().displayImage(smallPhotoSrc, mImageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Recomputes the attacher's fit for the newly loaded bitmap, whose size differs
				// from the placeholder's.
				mAttacher.update();
			}
		});
	}

	/**
	 * The file name is the address's hash code plus the text from its last dot, e.g. ".../cat.jpg"
	 * gives the hash followed by ".jpg". The same address therefore always maps to the same file,
	 * and a repeat download is refused.
	 */
	private void downloadPhoto() {
		final String imgType = largePhotoSrc.substring(largePhotoSrc.lastIndexOf("."));
		final String fileName = String.valueOf(largePhotoSrc.hashCode()) + imgType;
		Logger2.logInfo("LargePhoto", "thread = " + Thread.currentThread());
		boolean result = FileUtil.fileExists(Constants.DOWNLOAD_PATH + fileName);
		if (result) {
			showToast(R.string.str_file_exist);
		} else {
			// The binary handler accepts only PNG, JPEG and GIF content types.
			String[] allowedTypes = new String[] { "image/png", "image/jpeg", "image/gif" };

			NanduClient.get(largePhotoSrc, null, new BinaryHttpResponseHandler(allowedTypes) {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
					showToast(R.string.network_error);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, final byte[] fileData) {
					if (isFinishing()) {
						return;
					}
					if (fileData != null) {
						if (!FileUtil.isSdCardWritable()) {
							showToast(R.string.str_sdcard_can_not_use);
						} else {
							AsyncTask task = new AsyncTask() {

								@Override
								protected Object doInBackground(Object... params) {
									FileUtil.saveBytes(fileData, Constants.DOWNLOAD_PATH + fileName);
									return null;
								}

								@Override
								protected void onPostExecute(Object result) {
									super.onPostExecute(result);
									if (!isFinishing()) {
										LargePhoto.this.showToast(
												LargePhoto.this.getString(R.string.str_download_and_save, Constants.DOWNLOAD_PATH + fileName));
									}
								}
							};
							task.execute();
						}
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * Format for tap coordinates as percentages with two decimals.
	 */
	static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %%";
	private PhotoViewAttacher mAttacher;
	/**
	 * Shows the current display rectangle when set; matrix changes are skipped while it is null.
	 */
	private TextView mCurrMatrixTv;

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			float xPercentage = x * 100f;
			float yPercentage = y * 100f;
		}
	}

	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {
			if (mCurrMatrixTv != null) {
				mCurrMatrixTv.setText(rect.toString());
			}
		}

	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setVisibility(View.VISIBLE);
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			}
			// refreshing进度为0-10000间的整数
			LargePhoto.this.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, newProgress * 100);
		}
	}

	@Override
	protected void onAcionbarLeftClick(View v) {
		super.onAcionbarLeftClick(v);
		finish();
	}

	@Override
	protected void onAcionbarRightClick(View v) {
		super.onAcionbarRightClick(v);
		downloadPhoto();
	}
}
