/*
 * Shows a photo in a zoomable WebView and, when the action bar's right button is tapped, downloads
 * a second image address to the download folder. onCreate reads both addresses from the intent
 * extras. It then wires the views in init and fills the application's HTML template with the small
 * address. Downloading fetches the large address and accepts only PNG, JPEG or GIF. The bytes are
 * written on an AsyncTask, and a toast reports the saved path. Because the file name comes from
 * the address hash, a second tap for the same photo is caught by the existence check before any
 * request.
 */
package com.tallario;

import com.tallario._activity.NanDuApplication;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.tallario.utils.Constants;
import com.tallario.utils.FileUtil;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;
import com.tallario.utils.FileUtil;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import cz.msebera.android.httpclient.Header;

public class LargePhoto2 extends BaseActionBarActivity implements
		View.OnClickListener {

	/**
	 * Address shown in the WebView, read from the "smallPhotoSrc" extra; it stays null when the
	 * intent carries no extras.
	 */
	private String smallPhotoSrc;
	/**
	 * Address fetched by downloadPhoto; its hash and extension also form the saved file name.
	 */
	private String largePhotoSrc;
	private ProgressBar progressBar;
	private WebView photoWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			smallPhotoSrc = bundle.getString("smallPhotoSrc");
			largePhotoSrc = bundle.getString("largePhotoSrc");
		}

		// init must run before displayPhoto, because displayPhoto loads into the WebView that init
		// looks up.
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

	private void init() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		photoWebView = (WebView) findViewById(R.id.photoWebView);
		photoWebView.setWebChromeClient(new MyWebChromeClient());
		photoWebView.getSettings().setSupportZoom(true);
		photoWebView.getSettings().setBuiltInZoomControls(true);
		photoWebView.getSettings().setUseWideViewPort(true);
	}

	private void displayPhoto() {
		String html = ((NanDuApplication) getApplication())
				.getPhotoHtml();
		// Every "[photoUrl]" marker in the template is replaced with the small address before
		// loading.
		String smallHtml = html.replace("[photoUrl]", smallPhotoSrc);
		photoWebView.loadDataWithBaseURL(null, smallHtml, "text/html", "utf-8",
				null);
	}

	private void downloadPhoto() {
		// The extension is everything from the last dot onward, dot included; an address ending in
		// "/a.jpg" gives ".jpg".
		String imgType = largePhotoSrc
				.substring(largePhotoSrc.lastIndexOf("."));
		// The decimal hash of the whole address plus the extension, so the same address always
		// maps to the same file; a hash of -123 with ".png" gives "-123.png".
		final String fileName = String.valueOf(largePhotoSrc.hashCode())
				+ imgType;
		Logger2.logInfo("LargePhoto", "thread = " + Thread.currentThread());

		// An existing file ends the method here, before any network request is made.
		if (FileUtil.fileExists(Constants.DOWNLOAD_PATH + fileName)) {

			Logger2.logInfo("LargePhoto", "fileName = " + fileName);
			showToast(R.string.str_file_exist);
			return;
		}

		Logger2.logInfo("LargePhoto", "fileName 2= " + fileName);

		// BinaryHttpResponseHandler passes only responses whose content type is in this list to
		// onSuccess; other types are reported as failures.
		String[] allowedContentTypes = new String[] { "image/png", "image/jpeg",
				"image/gif" };
		NanduClient.get(largePhotoSrc, null, new BinaryHttpResponseHandler(
				allowedContentTypes) {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showToast(R.string.network_error);

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final byte[] fileData) {
				// The download may finish after the screen closed, so nothing is written or shown
				// then.
				if (isFinishing()) {
					return;
				}

				if (fileData == null) {
					return;
				}

				Logger2.logInfo("LargePhoto", "fileName 3= " + fileName);
				// When storage is not writable, the downloaded bytes are dropped and only a toast
				// is shown.
				if (!FileUtil.isSdCardWritable()) {
					showToast(R.string.str_sdcard_can_not_use);
				} else {
					// The write runs in doInBackground, off the main thread, and onPostExecute
					// reports back on the main thread.
					AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
						@Override
						protected Object doInBackground(Object... params) {
							Logger2.logInfo("LargePhoto", "fileName 4= " + fileName);
							FileUtil.saveBytes(fileData,
									Constants.DOWNLOAD_PATH + fileName);
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							super.onPostExecute(result);
							// The activity may have closed during the write, so the toast appears
							// only while it is still open.
							if (!isFinishing()) {
								Logger2.logInfo("LargePhoto", "fileName 5= "
										+ fileName);
								showToast(getString(R.string.str_download_and_save,
										Constants.DOWNLOAD_PATH + fileName));
								
							}
						}
					};
					task.execute();
				}

			}

		});

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// No view id is routed here; every click falls to the default case.
		switch (id) {
		default:
			break;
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

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			// The bar is shown on every progress update and hidden again once loading reaches 100.
			progressBar.setVisibility(View.VISIBLE);
			if (progress == 100) {
				progressBar.setVisibility(View.GONE);
			}
			// Window progress runs from 0 to 10000, so the WebView's 0 to 100 percentage is scaled
			// by 100; 50 becomes 5000.
			getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, progress * 100);
		}
	}

}
