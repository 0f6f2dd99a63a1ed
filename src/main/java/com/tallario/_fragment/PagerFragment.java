/*
 * Hosts a web page in a WebView, starting at homeUrl, which the arguments can replace. The
 * WebViewClient sends each link first to LinkOpener. Links that look like a home or index page
 * stay in the WebView and become homeUrl; all others open in NewsActivityNew. The page title from
 * the WebChromeClient and the current homeUrl are what share() sends. A load error shows a failure
 * layout that reloads when tapped, and the lifecycle methods pause, resume and tear down the
 * WebView and report page start and end to MobclickAgent.
 */
package com.tallario._fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallario.R;
import com.tallario._activity.BaseActivity;
import com.tallario._activity.NewsActivityNew;
import com.tallario.common.LinkOpener;
import com.tallario.common.Logger2;
import com.tallario.common.ShareHelper;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

public class PagerFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bitmaps recycled in onDestroy when still live.
     */
    Bitmap shareBitmap;
    Bitmap thumbBitmap;

    private final String tag = "PagerFragment";

    private WebView webView;
    private ProgressBar progressBar;

    private ImageView shareButton;
    private LinearLayout failureLayout;
    private TextView failureText;

    /**
     * Address of the page in view: replaced from the arguments, by in-place navigation and after
     * each finished page, and shared by share().
     */
    public String homeUrl = "https://epaper.news.example/ipaper";

    /**
     * Both key pairs hold the same two strings, so the _ALT and plain constants address the same
     * two bundle entries and a later put replaces an earlier one.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM1_ALT = "param1";
    private static final String ARG_PARAM2_ALT = "param2";

    private String firstArg;
    private String secondArg;

    private String thirdArg;
    private String fourthArg;
    private String shareImageUrl;//分享图片

    private String defaultTitle = "晨光新闻";
    /**
     * Stays null until the WebView reports a title; share() refuses to share while it is null.
     */
    private String pageTitle = null;

    /**
     * Because the keys coincide, "param1" ends up holding "" and "param2" holds param1, so param1
     * becomes the start address when it is longer than five characters, and param2 is discarded.
     */
    public static PagerFragment newInstance(String param1, String param2) {
        PagerFragment fragment = new PagerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1_ALT, param1);
        args.putString(ARG_PARAM2_ALT, param2);
        args.putString(ARG_PARAM1, "");
        args.putString(ARG_PARAM2, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Here the later puts win: "param1" holds param1Alt and "param2" holds param2Alt, so param2Alt
     * becomes the start address and param1 and param2 are discarded.
     */
    public static PagerFragment newInstance(String param1, String param2, String param1Alt, String param2Alt) {
        PagerFragment fragment = new PagerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1_ALT, param1);
        args.putString(ARG_PARAM2_ALT, param2);
        args.putString(ARG_PARAM1, param1Alt);
        args.putString(ARG_PARAM2, param2Alt);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArg = getArguments().getString(ARG_PARAM1_ALT);
            secondArg = getArguments().getString(ARG_PARAM2_ALT);
            thirdArg = getArguments().getString(ARG_PARAM1);
            fourthArg = getArguments().getString(ARG_PARAM2);
            // Values of five characters or fewer, and null, keep the default homeUrl.
            if (secondArg != null && secondArg.length() > 5) {
                homeUrl = secondArg;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pager;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initViews(View view) {
        // Any exception during setup is printed and the remaining setup steps are skipped.
        try {
            super.initViews(view);
            failureLayout = (LinearLayout) view.findViewById(R.id.ll_failure);
            failureText = (TextView) view.findViewById(R.id.tv_failure);
            shareButton = (ImageView) view.findViewById(R.id.iv_share);

            failureLayout.setOnClickListener(this);
            shareButton.setOnClickListener(this);

            progressBar = (ProgressBar) view.findViewById(R.id.bar);
            // Hidden at start with a 0 to 100 range that matches WebView progress values.
            progressBar.setVisibility(View.GONE);
            progressBar.setMax(100);

            webView = (WebView) view.findViewById(R.id.weview);
            webView.loadUrl(homeUrl);
            Logger2.logInfo(tag, "currentUrl = " + homeUrl);

            //配置WebSettings属性
            WebSettings webSettings = webView.getSettings();
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮

            // setDisplayZoomControls exists from API 11, so it is called only above SDK 10; it
            // hides the on-screen zoom buttons while pinch zoom stays on.
            if (Build.VERSION.SDK_INT > 10) {
                disableDisplayZoomControls();
            }

            webSettings.setSaveFormData(true);
            // Network images stay blocked until onPageFinished unblocks them, so text appears
            // before pictures.
            webSettings.setBlockNetworkImage(true);

            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // Progress is ignored when isAddActivity() is false.
                    if (!isAddActivity()) {
                        return;
                    }

                    // 100 hides the bar; other values only move it.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setProgress(newProgress);
                    }
                }

                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    // Returning true when isAddActivity() is false marks the alert as handled, so
                    // no dialog is shown.
                    if (!isAddActivity()) {
                        return true;
                    }
                    Logger2.logInfo(tag, "onJsAlert");

                    return super.onJsAlert(view, url, message, result);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // The title is stored before the isAddActivity() check, so share() has it even
                    // if the check fails.
                    pageTitle = title;

                    super.onReceivedTitle(view, title);
                    if (!isAddActivity()) {
                        return;
                    }

                    Logger2.logInfo(tag, "shareTitle" + title);
                }
            });
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Logger2.logInfo(tag, "onReceivedError String");

                    // Shows the failure overlay; tapping it in onClick hides it again and reloads.
                    failureLayout.setVisibility(View.VISIBLE);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // When isAddActivity() is false, returning true keeps the WebView from loading
                    // the link at all.
                    if (!isAddActivity()) {
                        return true;
                    }
                    // true means the WebView does not load the link itself; only the two in-place
                    // branches set false.
                    boolean result = true;

                    Logger2.logInfo(tag, "shouldOverrideUrlLoading = " + url);
                    // If LinkOpener handles the link, result stays true and nothing else happens.
                    boolean openResult = LinkOpener.openLink(getActivity(), url);

                    if (!openResult) {
                        Logger2.logInfo(tag, "shouldOverrideUrlLoading = " + url);
                        // Links treated as a home page load here and become homeUrl: e.g. with
                        // homeUrl H, both H and H + "/" match, as does any link whose text
                        // contains "index.htm" after its first character (indexOf > 0).
                        if (url.equals(homeUrl + "/") || url.equals(homeUrl) || url.indexOf("homepage=1") > 0 || url.indexOf("epaperHome=1") > 0 || url.indexOf("node_") > 0 || url.indexOf("index.htm") > 0) {
                            homeUrl = url;
                            result = false;
                        } else if (url.equals("https://epaper.news.example/ipaper") || url.equals("http://epaper.news.example/ipaper")) {
                            result = false;
                        } else {
                            // Any other link opens in a new screen and the WebView stays on the
                            // current page.
                            openInNewsActivity(url);
                        }
                    }
                    return result;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    //设置网络图片自动加载
                    webView.getSettings().setBlockNetworkImage(false);
                    // Network images were blocked in initViews; the line above unblocks them once
                    // the page is done.
                    super.onPageFinished(view, url);
                    Logger2.logInfo(tag, "onPageFinished = " + url);
                    // Focus is moved only while isAddActivity() holds; homeUrl is updated
                    // regardless, so share() always uses the last finished page.
                    if (isAddActivity()) {
                        webView.requestFocus(View.FOCUS_DOWN);
                    }
                    // 保存当前地址信息
                    homeUrl = url;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 链接不属于电子报首页时，转入NewsActivityNew打开
     */
    private void openInNewsActivity(String url) {
        // The link goes as "outUrl", together with fixed flag extras that NewsActivityNew reads.
        Intent i = new Intent(getActivity(), NewsActivityNew.class);
        i.putExtra("outUrl", url);
        i.putExtra("src", 1);
        i.putExtra("replyneed", 0);
        i.putExtra("replystat", 0);
        i.putExtra("type","1");
        startActivity(i);
    }

    @TargetApi(11)
    private void disableDisplayZoomControls() {
        // Any exception from this call is ignored, so zoom setup does not stop initViews.
        try {
            webView.getSettings().setDisplayZoomControls(false);
        } catch (Exception e) {
        }
    }

    public void shareContent(String content, Uri imageUri) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if (imageUri != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.setType("image/*");
                shareIntent.putExtra("sms_body", content);
            } else {
                shareIntent.setType("text/plain");
            }

            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            startActivity(shareIntent);
        } catch (Exception e) {
            showToast(R.string.str_not_support);
        }
    }

    public void share() {
        // shareImageUrl is cleared on each call, so the check below always picks the logo image.
        shareImageUrl = null;
        // Before a title arrives, a toast is shown and nothing is shared.
        if (pageTitle == null || homeUrl == null) {
            showToast(getString(R.string.string_load_more));
        } else {
            try {
                String title = pageTitle;
                String content = pageTitle + " " + homeUrl;
                // Two texts are built: "title url" and a bracketed title with url and tagline,
                // e.g. title T and url U give "【T】 U （…）".
                String content_2 = "【" + pageTitle + "】 " + homeUrl + " （分享自晨光新闻 http://short.news.example/app）";
                if (shareImageUrl == null || shareImageUrl.length() < 10) {
                    shareImageUrl = "https://static.news.example/Public/Images/app_logo.png";
                }

                // The hosting activity must be a BaseActivity, or the cast throws and the
                // exception is printed.
                ShareHelper sh = new ShareHelper((BaseActivity) getActivity());
                sh.setShareParams("分享自晨光新闻", title, content_2, content, pageTitle, homeUrl);
                sh.openShareBoard(shareImageUrl, "Epaper", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        Logger2.logInfo(tag, "onResume");
        super.onResume();
        // webView is null if setup failed, hence the checks here and in onPause and onDestroy.
        if (webView != null) {
            webView.onResume();
        }
        MobclickAgent.onPageStart(tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        MobclickAgent.onPageEnd(tag);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        if (webView != null) {
            // Teardown order: hide and stop, detach from the parent, clear children, then destroy,
            // so the destroyed view is no longer in the layout.
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setVisibility(View.GONE);
            webView.stopLoading();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
        // Each bitmap is recycled at most once and the field cleared, so a later call skips it.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            thumbBitmap.recycle();
            thumbBitmap = null;
        }
        // Only a hint to the runtime to collect.
        System.gc();

    }

    @Override
    public void onClick(View v) {
        // Routes the two click targets registered in initViews.
        switch (v.getId()) {
            case R.id.iv_share:
                share();
                break;
            case R.id.ll_failure:
                failureLayout.setVisibility(View.GONE);
                // Reloads the page in view, whose address onPageFinished kept in homeUrl.
                webView.reload();
                break;
            default:
                break;
        }
    }
}
