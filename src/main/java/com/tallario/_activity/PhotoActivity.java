/*
 * Shows a swipeable photo gallery for one document, with the photos either built from an image URL
 * list passed in the launching intent (source "news") or fetched from the server by document id.
 * onCreate picks the path; the network path runs loadData, then onSuccess, then displayData, which
 * sets a PhotoPagerAdapter on a ViewPager created in code. Page scrolling then drives
 * updatePageInfo, which refreshes the counter and caption. The fields photoBean, currentIndex and
 * isLoading are shared across these steps and the loading overlay. Tapping the pager toggles full
 * screen, and the footer actions open comments or save the current image to the download
 * directory.
 */
package com.tallario._activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario.adapter.PhotoPagerAdapter;
import com.tallario.bean.PhotoBean;
import com.tallario.bean.PhotoData;
import com.tallario.common.AppConstants;
import com.tallario.common.DensityUtil;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.Md5Util;
import com.tallario.photoview.ViewPagerFixed;
import com.tallario.utils.NanduClient;
import com.tallario.utils.FileUtil;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

public class PhotoActivity extends BaseActionBarActivity {

    private FrameLayout photoLayout;
    private LinearLayout footLayout;
    private TextView countText;
    private TextView contentText;
    private ViewPager viewPager;
    private final String tag = "PhotoActivity";
    /**
     * Pager page to open first; set from the "idx" extra on the news path and otherwise left at 0.
     */
    private int startIndex;

    /**
     * Read from the "src" extra in onCreate before super.onCreate runs; initViews checks it to
     * decide whether the comment counter is shown.
     */
    private String source;
    private String title;
    private ProgressDialog progressDialog;
    protected ProgressBar progressBar;
    protected TextView loadingText;
    protected RelativeLayout loadingLayout;
    private TextView commentCountText;
    private PhotoBean photoBean;
    private String docId;
    Handler handler = new Handler();
    /**
     * -1 means no page has been reported yet; updatePageInfo treats its first report as the end of
     * loading.
     */
    private int currentIndex = -1;
    /**
     * Total photo count, used as the right-hand number of the "n / total" counter.
     */
    private int imageCount = 0;
    private String logTag = "PhotoActivity";
    private boolean isFullScreen = false;
    /**
     * Shared by the comment counter and the download view; views are told apart by id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.commentCount:
                    openComments();
                    break;
                default:
                    break;
                case R.id.iv_activity_pic_download:
                    downloadPhoto();
                    break;
            }
        }
    };

    @Override
    protected void initViews() {
        super.initViews();
        // Reset so the next page report is again treated as the first one and clears the loading
        // views.
        currentIndex = -1;
        setActionbarRightDrawable(-1);
        TextView downloadText = (TextView) findViewById(R.id.iv_activity_pic_download);
        setActionbarLeftDrawable(R.drawable.icon50_back);
        setStatusBarColor(R.color.transparent);
        isLoading = false;
        loadingLayout = (RelativeLayout) findViewById(R.id.ll_loading);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        loadingText = (TextView) findViewById(R.id.tv_loading);
        // Tapping the loading area retries the fetch, but only while nothing has loaded yet.
        loadingText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (photoBean == null) {
                    loadingText.setBackgroundResource(R.drawable.logoloading);
                    progressBar.setVisibility(View.VISIBLE);
                    loadData();
                }
            }
        });

        commentCountText = (TextView) findViewById(R.id.commentCount);
        // News galleries carry no server document, so the comment counter is hidden and only
        // download is wired.
        if (source != null && source.equals("news")) {
            downloadText.setOnClickListener(clickListener);
            commentCountText.setVisibility(View.GONE);
        } else {
            commentCountText.setOnClickListener(clickListener);
            downloadText.setOnClickListener(clickListener);
        }

    }

    /**
     * Shows the failure graphic when no bean exists; otherwise the overlay is hidden because
     * content is present.
     */
    private void updateLoadingView() {
        if (photoBean == null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingText.setBackgroundResource(R.drawable.logoload_failed);
            progressBar.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Guards loadData so a retry tap during a request does not start a second one.
     */
    private boolean isLoading = false;

    protected void loadData() {
        Logger2.logInfo("PhotoDetial", "loadData");
        if (isLoading) {
            return;
        }
        isLoading = true;
        // A first load shows the full-screen overlay; a refresh over existing content shows a
        // progress dialog instead.
        if (photoBean == null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingText.setBackgroundResource(R.drawable.logoloading);
        } else {
            loadingLayout.setVisibility(View.GONE);
            showProgressDialog(R.string.str_refreshing);
        }
        progressBar.setVisibility(View.VISIBLE);
        // The id is re-read from the intent on every call, so a retry asks for the same document.
        Intent intent = getIntent();
        if (intent != null) {
            docId = intent.getStringExtra("docid");
            picUrl = intent.getStringExtra("picurl");
            Logger2.logInfo("PhotoDetail", "https://app.example/api.php?m=album&a=detail&id=" + docId);
        }
        RequestParams params = new RequestParams();
        // The device id goes in the POST body while the document id travels in the query string.
        params.put("deviceId", DeviceIdProvider.getDeviceId(this));
        NanduClient.post("https://app.example/api.php?m=album&a=detail&id=" + docId, params,
                new AsyncHttpResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
                // Each callback returns early once the activity is finishing, so no views are
                // touched after close.
                if (isFinishing()) {
                    return;
                }
                // Cleared in onFinish, which runs after success or failure, so a later retry is
                // allowed either way.
                isLoading = false;
                if (photoBean == null) {
                    closeProgressDialog();
                }
                Logger2.logInfo("PhotoDetail", "onFinish");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (isFinishing()) {
                    return;
                }
                showToast(R.string.network_error);
                updateLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (isFinishing()) {
                    return;
                }
                try {
                    // Decoded as UTF-8; any decoding or parsing exception falls into the catch and
                    // shows the failure overlay.
                    String result = new String(responseBody, "utf-8");
                    Logger2.logInfo("PhotoDetail", result);
                    PhotoBean bean = PhotoBean.getBean(result);
                    // A null bean means the response could not be parsed into a gallery.
                    if (bean != null) {
                        photoBean = bean;
                        displayData();
                    } else {
                        updateLoadingView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    updateLoadingView();
                }
            }
        });
    }

    /**
     * Builds the pager and then either fills it from intent extras or starts a network load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        source = intent.getStringExtra("src");
        super.onCreate(savedInstanceState);
        Logger2.logInfo("PhotoActivity", "onCreate");
        photoLayout = (FrameLayout) findViewById(R.id.PhotoLayout);
        footLayout = (LinearLayout) findViewById(R.id.PhotoLayoutFoot);
        countText = (TextView) findViewById(R.id.PhotoCount);
        contentText = (TextView) findViewById(R.id.PhotoContent);
        contentText.setMovementMethod(new ScrollingMovementMethod());
        // The pager is created in code and inserted at child index 0 so the FrameLayout draws it
        // beneath the footer and other overlays.
        viewPager = new ViewPagerFixed(this);
        photoLayout.addView(viewPager, 0);

        if (source != null && source.equals("news")) {

            docId = intent.getStringExtra("docid");
            startIndex = intent.getIntExtra("idx", -1);
            String[] picUrlList = intent.getStringArrayExtra("list");
            PhotoBean bean = new PhotoBean();
            bean.imglist = new ArrayList<PhotoData>();
            // Example: a list of 5 URLs with idx 2 gives a 5-entry bean opened on the third photo.
            // If idx is -1 or past the end, nothing is shown and no network load is started.
            if (picUrlList != null && startIndex >= 0 && picUrlList.length > startIndex) {
                picUrl = picUrlList[startIndex];
                for (int i = 0; i < picUrlList.length; i++) {
                    PhotoData data = new PhotoData();
                    data.url = picUrlList[i];
                    // Every entry gets the same "info" text as its note.
                    data.note = intent.getStringExtra("info");
                    bean.imglist.add(data);
                }
                bean.title = title;
                photoBean = bean;
                displayData();
            }
        } else {
            loadData();
        }
    }

    /**
     * Fills the gallery from photoBean; the pager work is posted to the handler, so it runs later
     * on the thread that created the activity.
     */
    protected void displayData() {
        if (photoBean != null) {
            imageCount = photoBean.imglist.size();
            Logger2.logInfo(tag, "dispalyData()" + photoBean.commentnum + " mBean.commentnum=" + photoBean.commentnum);
            // Formats the comment count into the action-bar reply string.
            commentCountText.setText(getString(R.string.str_actionbar_reply_count, photoBean.commentnum));
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (photoBean.imglist != null) {
                            Logger2.logInfo(logTag, "SetWebView:  new:" + photoBean.id);
                            viewPager.setAdapter(new PhotoPagerAdapter(photoBean, PhotoActivity.this));
                            viewPager.setCurrentItem(startIndex);
                            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                @Override
                                public void onPageSelected(int arg0) {
                                }

                                // Called on every scroll callback; updatePageInfo itself skips
                                // repeats by comparing against currentIndex.
                                @Override
                                public void onPageScrolled(int arg0, float arg1, int arg2) {
                                    updatePageInfo();
                                }

                                @Override
                                public void onPageScrollStateChanged(int arg0) {
                                }
                            });
                            viewPager.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    toggleFullScreen();
                                }
                            });
                        } else {
                            // An album with no image list is treated as a failed load.
                            closeProgressDialog();
                            updateLoadingView();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Reached when displayData runs with no bean.
            showToast(R.string.gson_error);
        }
    }

    /**
     * Refreshes the photo counter, caption and picUrl for the current page.
     */
    private void updatePageInfo() {
        Logger2.logInfo(tag, "initPicContent currentId=" + currentIndex + " mViewPager.getCurrentItem()="
                + viewPager.getCurrentItem());
        // Runs only for the first report or when the page has actually changed.
        if (currentIndex == -1 || viewPager.getCurrentItem() != currentIndex) {
            // The first report means the pager has content, so the dialog and overlay are
            // dismissed.
            if (currentIndex == -1) {
                closeProgressDialog();
                updateLoadingView();
            }
            currentIndex = viewPager.getCurrentItem();
            handler.post(new Runnable() {

                @Override
                public void run() {
                    int currentItem = viewPager.getCurrentItem();
                    Logger2.logInfo(tag, "getCurrentItem=" + currentItem);
                    PhotoData bean = photoBean.imglist.get(currentItem);
                    picUrl = bean.url;
                    // Example: item index 2 of 10 gives "3 / 10"; "3" (chars 0–1) is bold at 14dp,
                    // and " / 10" from 1 to 1+2+3=6 is 13dp, which covers the rest of the string.
                    String count1 = "" + (currentItem + 1);
                    String count2 = "" + imageCount;
                    Spannable spn = new SpannableString(count1 + " / " + count2);
                    spn.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(PhotoActivity.this, 14.0f)), 0,
                            count1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spn.setSpan(new StyleSpan(Typeface.BOLD), 0, count1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spn.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(PhotoActivity.this, 13.0f)), count1.length(),
                            count1.length() + count2.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    countText.setText(spn, TextView.BufferType.SPANNABLE);
                    // The caption prefers the photo's own note, falls back to the album summary,
                    // and is hidden when both are empty.
                    if (bean != null && bean.note != null && bean.note.length() > 0) {
                        contentText.setText(bean.note);
                        contentText.setVisibility(View.VISIBLE);
                    } else if (photoBean.summary != null && photoBean.summary.length() > 0) {
                        contentText.setText(photoBean.summary);
                        contentText.setVisibility(View.VISIBLE);
                    } else {
                        contentText.setVisibility(View.GONE);
                    }
                    // Scrolls back to the top so a long caption from the previous page does not
                    // leave the new one scrolled down.
                    contentText.scrollTo(0, 0);
                }
            });
        }
    }

    /**
     * Switches the window flags, action bar, footer and status-bar tint between full-screen and
     * normal in one step, flips isFullScreen, and returns false in both branches.
     */
    public boolean toggleFullScreen() {
        if (isFullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            actionbar.setVisibility(View.VISIBLE);
            footLayout.setVisibility(View.VISIBLE);
            if (tintManager != null) {
                tintManager.setStatusBarAlpha(1.0f);
            }
            isFullScreen = false;
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            footLayout.setVisibility(View.GONE);
            actionbar.setVisibility(View.GONE);
            if (tintManager != null) {
                tintManager.setStatusBarAlpha(0.0f);
            }
            isFullScreen = true;
        }

        return false;
    }

    @Override
    int getLayoutId() {
        return R.layout.photo_frame;
    }

    private String picUrl = null;

    /**
     * Saves the current page's image under a name built from the URL's hashCode plus the text from
     * its last '.'. For example, ".../a.jpg" becomes "<hash>.jpg". A URL with no '.' makes
     * substring throw, which the catch below absorbs.
     */
    private void downloadPhoto() {
        Logger2.logInfo("PhotoDetial", "download");
        if (photoBean == null) {
            showToast("未加载完数据");
            return;
        }
        try {
            int currentItem = viewPager.getCurrentItem();
            Logger2.logInfo("PhotoDetial", "download=" + currentItem);
            PhotoData data = photoBean.imglist.get(currentItem);
            String ext = data.url.substring(data.url.lastIndexOf("."));
            final String fileName = String.valueOf(data.url.hashCode()) + ext;
            Logger2.logInfo("LargePhoto", "thread = " + Thread.currentThread());
            // An existing file with the same name stops the save, so the same URL is not written
            // twice.
            if (FileUtil.fileExists(AppConstants.downloadDir + fileName)) {
                showToast(R.string.str_file_exist);
                return;
            }
            // A cached bitmap is written directly; otherwise the raw bytes are downloaded.
            Bitmap bmp = FileUtil.getCachedBitmap(data.url);
            if (bmp == null) {
                // The binary handler accepts only these content types; any other type ends in
                // onFailure and its network-error toast.
                String[] allowedTypes = new String[] { "image/png", "image/jpeg", "image/gif" };
                NanduClient.get(data.url, null, new BinaryHttpResponseHandler(allowedTypes) {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                        showToast(R.string.network_error);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                        if (isFinishing()) {
                            return;
                        }
                        if (binaryData != null) {
                            saveImage(null, binaryData, fileName);
                        }
                    }
                });
            } else {
                saveImage(bmp, null, fileName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exactly one of bitmap or bytes is used: a null bitmap selects the byte path. The storage
     * check runs on the caller's thread, the write runs in the background, and the saved path is
     * shown as a toast afterwards.
     */
    private void saveImage(final Bitmap bitmap, final byte[] bytes, final String fileName) {
        if (!FileUtil.isSdCardAvailable()) {
            showToast(R.string.str_sdcard_can_not_use);
            return;
        }
        new AsyncTask() {

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (isFinishing()) {
                    return;
                }
                showToast(getString(R.string.str_download_and_save, AppConstants.downloadDir + fileName));
            }

            @Override
            protected Object doInBackground(Object... arg0) {
                if (bitmap == null) {
                    FileUtil.saveBytes(bytes, AppConstants.downloadDir + fileName);
                } else {
                    FileUtil.saveBitmap(bitmap, AppConstants.downloadDir + fileName);
                }
                return null;
            }
        }.execute();
    }

    private void openComments() {
        // Passes the loaded document id with document type "1".
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("docid", docId);
        intent.putExtra("doctype", "1");
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dismisses the dialog and removes pending handler runnables so posted display or page updates
     * never run after destruction.
     */
    @Override
    protected void onDestroy() {
        Logger2.logInfo(logTag, "onDestroy gallery bd.getBitmap().recycle();");
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        if (viewPager != null) {
            Md5Util.releaseView(viewPager);
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
