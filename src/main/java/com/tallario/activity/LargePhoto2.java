/*
 * Displays a photo passed in through the intent and lets the user save a larger version of it. The
 * small image's address is put into an HTML template held by the application and loaded into a
 * zoomable WebView, whose load progress drives a progress bar. The action bar's right icon calls
 * downloadPhoto. downloadPhoto fetches the large image only if no file with the same derived name
 * already exists, writes the bytes on a background task, and then reports the saved path.
 */
package com.tallario.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.tallario.R;
import com.tallario._activity.NanDuApplication;
import com.tallario.utils.Constants;
import com.tallario.common.Logger2;
import com.tallario.utils.FileUtil;
import com.tallario.utils.NanduClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class LargePhoto2 extends BaseActivity implements View.OnClickListener{
	/**
	 * Both addresses come from the intent extras; they stay null when the intent has no extras.
	 */
	private String smallPhotoSrc;
	private String largePhotoSrc;
	private WebView photoWebView;
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			smallPhotoSrc = extras.getString("smallPhotoSrc");
			largePhotoSrc = extras.getString("largePhotoSrc");
		}
		initWebView();
		loadPhotoHtml();
		setActionBarTitle(R.string.str_pic);
		setRightIcon(R.drawable.download_bt_selector);
		setLeftIcon(R.drawable.icon50_back);
	}
	
	@Override
	int getLayoutId() {
		return R.layout.photo;
	}
	
	private void initWebView() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		photoWebView = (WebView) findViewById(R.id.photoWebView);
			
		photoWebView.setWebChromeClient(new ProgressChromeClient());
		photoWebView.getSettings().setSupportZoom(true);
		photoWebView.getSettings().setBuiltInZoomControls(true);
		photoWebView.getSettings().setUseWideViewPort(true);
	}
	
	private void loadPhotoHtml() {
		String photoTemplate = ((NanDuApplication)getApplication()).getPhotoHtml();
		// Every [photoUrl] placeholder in the template is replaced with the small image's address.
		photoTemplate = photoTemplate.replace("[photoUrl]", smallPhotoSrc);
		photoWebView.loadDataWithBaseURL(null, photoTemplate, "text/html", "utf-8", null);
	}
	
	private void downloadPhoto() {
		final String[] mTypes = {"image/png","image/jpeg","image/gif"};
		// The file name is the hash code of the large address followed by its extension from the
		// last dot. For an address ending in .jpg, the name is that hash plus .jpg, so the same
		// address always maps to the same file, and a second download is refused.
		String subName = largePhotoSrc.substring(largePhotoSrc.lastIndexOf("."));
		final String fileName = String.valueOf(largePhotoSrc.hashCode())
				+ subName;
		Logger2.logDebug("LargePhoto", "thread = " + Thread.currentThread());
		if(FileUtil.fileExists(Constants.DOWNLOAD_PATH + fileName)){
			Logger2.logDebug("LargePhoto", "fileName = " + fileName);
			showToast(R.string.str_file_exist);
		}else{
			Logger2.logDebug("LargePhoto", "fileName 2= " + fileName);
			// The binary handler accepts only PNG, JPEG and GIF responses.
			NanduClient.get(largePhotoSrc, null, new BinaryHttpResponseHandler(mTypes) {
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onFailure(int code, Header[] header,
						byte[] raw, Throwable t) {
					LargePhoto2.this.showToast(R.string.network_error);
				}
		
				@Override
				public void onSuccess(int code, Header[] header, final byte[] raw) {
					if(!LargePhoto2.this.isFinishing() && raw != null){
						Logger2.logDebug("LargePhoto", "fileName 3= " + fileName);
						// Storage is checked only after the download finishes, so the received
						// bytes are discarded when storage is unavailable.
						if(!FileUtil.isSdCardAvailable()){
							LargePhoto2.this.showToast(R.string.str_sdcard_can_not_use);
							return;
						}
						// The write runs off the main thread. The toast with the full path appears
						// only if the screen is still open when the write ends.
						new AsyncTask() {
							@Override
							protected Object doInBackground(Object... params) {
								Logger2.logDebug("LargePhoto", "fileName 4= " + fileName);
								FileUtil.saveBytes(raw, Constants.DOWNLOAD_PATH+fileName);
								return null;
							}
							@Override
							protected void onPostExecute(Object result) {
								super.onPostExecute(result);

								if(!isFinishing()){
									Logger2.logDebug("LargePhoto", "fileName 5= " + fileName);
									LargePhoto2.this.showToast(getString(R.string.str_download_and_save,Constants.DOWNLOAD_PATH+fileName));
								}
							};
						}.execute();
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
	
	@Override
	protected void onBackClick(View view) {
		super.onBackClick(view);
		finish();
	}
	
	@Override
	public void finish() {
		((ViewGroup)getWindow().getDecorView()).removeAllViews();
		super.finish();
	}
	
	@Override
	protected void onSubmitClick(View view) {
		super.onSubmitClick(view);
		downloadPhoto();
	}
	
	private	class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			// The bar shows on every progress update and hides at 100. Multiplying by 100 maps the
			// 0–100 progress onto the window progress feature's 0–10000 range.
			progressBar.setVisibility(View.VISIBLE);
			if (progress == 100) {
				progressBar.setVisibility(View.GONE);
			}
			getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress * 100);
		}
	}
}
