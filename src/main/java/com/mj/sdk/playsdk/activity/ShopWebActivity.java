/*
 * Activity whose whole content is a WebView built in code, loading UrlConfig.shopUrl when created.
 */
package com.mj.sdk.playsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mj.sdk.playsdk.config.UrlConfig;

/**
 * Shows the glasses shop page in a web view.
 */
public class ShopWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // With a WebViewClient set, followed links load inside this view instead of an outside
        // browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(UrlConfig.shopUrl);
    }
}
