package com.tallario._activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario.bean.MsgBean;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;

/**
 * Shows one message fetched by id, turning bare URLs into links that open in WebActivity.
 */
public class MsgActivity extends BaseActionBarActivity {

    @Override
    int getLayoutId() {
        return R.layout.activity_msg;
    }

    private String msgId;
    boolean fromNotice;

    RelativeLayout loadingLayout;
    TextView loadingText;
    ProgressBar progressBar;
    LinearLayout contentLayout;
    TextView titleText;
    TextView timeText;
    TextView contentText;
    MsgBean msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // msgId is read before super.onCreate, because the base class calls initViews, which
        // starts the load that needs it.
        if (getIntent() != null) {
            msgId = getIntent().getStringExtra("id");
        }
        super.onCreate(savedInstanceState);
        setActionbarLeftDrawable(R.drawable.ico50_arrow);
        setRightText(R.string.actionbar_title_msg);
        fromNotice = getIntent().getBooleanExtra("nc", false);
        if (fromNotice) {
            int count = PreferenceUtils.getInt(this, "sp_key_pmsg_count");
            // Opened from a notification: the stored unread count drops by one, floored at 0 (0
            // stays 0, 3 becomes 2), and a broadcast announces the change.
            PreferenceUtils.putInt(this, "sp_key_pmsg_count", count - 1 >= 0 ? count - 1 : 0);
            Intent intent = new Intent();
            intent.setAction("action_push_count_update");
            sendBroadcast(intent);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        loadingLayout = (RelativeLayout) findViewById(R.id.ll_loading);
        loadingText = (TextView) findViewById(R.id.tv_loading);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        contentLayout = (LinearLayout) findViewById(R.id.ll_activity_msg_main_content);
        titleText = (TextView) findViewById(R.id.tv_activity_msg_main_title);
        timeText = (TextView) findViewById(R.id.tv_activity_msg_main_time);
        contentText = (TextView) findViewById(R.id.tv_activity_msg_main_content);

        contentLayout.setVisibility(View.GONE);
        loadMsg();
    }

    private boolean loading = false;


    private void loadMsg() {
        Logger2.logInfo("MsgActivity", "loadMsg");
        // The loading flag stops overlapping requests, for example from repeated retry taps;
        // onFinish clears it on both success and failure.
        if (!loading) {
            loading = true;
            String url = "https://app.newsapp.example/api/message/getndmsg";
            RequestParams params = new RequestParams();
            params.put("id", msgId);
            params.put("deviceid", DeviceIdProvider.getDeviceId(this));
            NanduClient.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (!isFinishing()) {
                        try {
                            MsgBean msgBean = MsgBean.getBean(new String(responseBody, "utf-8"));
                            if (msgBean != null && msgBean.success) {
                                msg = msgBean;
                                fillContent();
                                showContent(true);
                            } else {
                                Logger2.logInfo("MsgActivity", (msgBean == null) + "");
                                showContent(false);
                                showToast(R.string.gson_error);
                            }
                        } catch (Exception e) {
                            showContent(false);
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (!isFinishing()) {
                        showToast(R.string.network_error);
                        showContent(false);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loading = false;
                }
            });
        }
    }

    private void fillContent() {
        titleText.setText(msg.title);
        timeText.setText(msg.jointime);
        setHtmlText(contentText, formatContent(msg.contents));
    }


    private String formatContent(String s) {
        if (isBlank(s)) {
            return "";
        } else {
            try {
                //检测是否包含链接
                if (s.contains("</a>")) {
                    return s;
                }

                String regex = "(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?";
                Matcher matcher = Pattern.compile(regex).matcher(s);

                try {
                    while (matcher.find()) {
                        String lnkStr = matcher.group();
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("<a href=\"");
                        stringBuilder.append(lnkStr);
                        stringBuilder.append("\">");
                        stringBuilder.append(lnkStr);
                        stringBuilder.append("</a>");
                        // replace swaps every occurrence of the match; a URL that repeats, or one
                        // that is a prefix of a later one, can end up wrapped more than once.
                        s = s.replace(lnkStr, stringBuilder.toString());
                    }
                } catch (Exception e) {
                }

            } catch (Exception e) {
            }
        }
        return s;
    }

    private void setHtmlText(TextView textView, String htmlText) {
        Spanned text = Html.fromHtml(htmlText);
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence message = textView.getText();
        if (message instanceof Spannable) {
            final int end = message.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(
                    message);
            // Html's own URLSpans are removed and replaced with LinkSpan at the same ranges, so
            // clicks stay in the app rather than going to an external viewer.
            style.clearSpans();// should clear old spans
            for (URLSpan url : urls) {
                LinkSpan linkSpan = new LinkSpan(url.getURL());
                style.setSpan(linkSpan, sp.getSpanStart(url), sp
                        .getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(style);
        }
    }


    private class LinkSpan extends ClickableSpan {
        private String url;

        public LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // Anchors with an empty href are left unclickable.
            if (!StringUtils.isEmpty(url)) {
                openUrl(url);
            }
        }
    }

    private void openUrl(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }


    private void showContent(boolean isShow) {
        if (isShow) {
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            // The failure view turns the loading text into a retry button that restores the
            // spinner and loads again.
            progressBar.setVisibility(View.INVISIBLE);
            loadingText.setBackgroundResource(R.drawable.logoload_failed);
            loadingText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadingText.setBackgroundResource(R.drawable.logoloading);
                    progressBar.setVisibility(View.VISIBLE);
                    loadMsg();
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
        returnToMainIfNeeded();
    }

    private void returnToMainIfNeeded() {

        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
                    .getRunningTasks(1);//获得当前运行的task

            if (runningTaskInfos != null && runningTaskInfos.size() >= 1) {
                String name = runningTaskInfos.get(0).baseActivity
                        .getClassName();
                Logger2.logInfo("MsgActivity", "name = " + MainActivity.class.getName());
                if (!MainActivity.class.getName().equals(name)) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
        }
    }


}
