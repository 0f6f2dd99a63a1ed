/*
 * Shows a web page in an embedded browser view, with a progress bar that follows page loading.
 * initView configures the view and loads currentUrl, and doSomeThing reloads the fixed start page
 * while the fragment is attached. Link clicks go to LinkOpener first; links it does not handle
 * load inside the view and are remembered in currentUrl.
 */
package com.tallario.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import com.tallario.R;
import com.tallario.common.Logger2;
import com.tallario.common.LinkOpener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class PaperFragment extends BaseActionbarFragment {
	WebView mWebView;
    ProgressBar bar;
    /**
     * Starting page; it is replaced by each link the view loads itself.
     */
    public String currentUrl = "http://epaper.news.example";

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_paper;
	}
	@Override
	public void doSomeThing() {
        super.doSomeThing();
		if(isAddActivity()) {
            if (mWebView != null) {
                mWebView.loadUrl("http://epaper.news.example");
            }
		}
	}
	@Override
	protected void initView(View rootView) {
		super.initView(rootView);

        bar = (ProgressBar) rootView.findViewById(R.id.bar);
        bar.setVisibility(View.GONE);
        bar.setMax(100);
		mWebView = (WebView) rootView.findViewById(R.id.weview);
        mWebView.loadUrl(currentUrl);
		// 启用支持javascript
		WebSettings settings = mWebView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        // Zoom controls are hidden only above API level 10, because setDisplayZoomControls is a
        // Honeycomb-level call.
        if(Build.VERSION.SDK_INT > 10){
            hideZoomController();
        }
		settings.setSaveFormData(true);

		mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                if(isAddActivity()){
                    // At 100 the bar hides; any lower value shows it and sets its fill against the
                    // maximum of 100.
                    if (newProgress == 100) {
                        bar.setVisibility(View.GONE);
                    } else {
                        // 网页正在加载,打开ProgressBar
                        if (bar.getVisibility() == View.GONE) {
                            bar.setVisibility(View.VISIBLE);
                        }
                        // 设置ProgressBar的百分比
                        bar.setProgress(newProgress);
                    }
                }
            }
        });
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the view from loading the URL. While attached, LinkOpener
				// decides; if it does not handle the link, false lets the view load it and
				// currentUrl follows. While detached, every link is blocked.
				boolean result = true;
				if(isAddActivity()){
					Logger2.logInfo("PaperFragment", "shouldOverrideUrlLoading = " + url);
					 result = LinkOpener.openLink(getActivity(), url);
                    if(!result){
                        currentUrl = url;
                        Logger2.logInfo("PaperFragment", "shouldOverrideUrlLoading = " + url);
                        result = false;
                    }
				}
				return result;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
                Logger2.logInfo("PaperFragment", "onPageFinished = " + url);
				if (isAddActivity()) {
					// Moves focus to the page once it has loaded, if the fragment is still
					// attached.
					mWebView.requestFocus(View.FOCUS_DOWN);
				}
			}
		});
	}
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void hideZoomController(){
        try {
            mWebView.getSettings().setDisplayZoomControls(false);
        }catch (Exception e){

        }
    }

}
