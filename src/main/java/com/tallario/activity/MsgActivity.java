/*
 * Shows one message, fetched by the id in the launching intent, with its title, time and HTML
 * body, and makes links in the body open WebActivity. initViews hides the content area and calls
 * loadMsg, which posts the id and device id. A good response fills the views through bindMsg, and
 * showContent switches between the content and a loading area that becomes a tap-to-retry control
 * on failure. The loading flag, shared by loadMsg and its handler, keeps to one request at a time.
 */
package com.tallario.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._activity.WebActivity;
import com.tallario._activity.MainActivity;
import com.tallario.bean.MsgBean;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MsgActivity extends BaseActivity {

	@Override
	int getLayoutId() {
		return R.layout.activity_msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The id is read before super.onCreate, so msgId is already set if initViews, and with it
		// loadMsg, runs inside that call.
		if (this.getIntent() != null) {
			msgId = this.getIntent().getStringExtra("id");
		}
		super.onCreate(savedInstanceState);
		super.setLeftIcon(R.drawable.icon50_back);
		super.setActionBarTitle(R.string.actionbar_title_msg);

		// The "nc" extra marks a launch from a notification: the stored count drops by one,
		// clamped at zero (3 becomes 2, 0 stays 0), and a broadcast announces the change.
		fromNotification = getIntent().getBooleanExtra("nc",false);
		if(fromNotification){
			int count = PreferenceUtils.getInt(this, "sp_key_pmsg_count");
			PreferenceUtils.putInt(this, "sp_key_pmsg_count", count > 0? count -1: 0);
			Intent intent = new Intent();
			intent.setAction("action_push_count_update");
			sendBroadcast(intent);
		}
	}

	boolean fromNotification;
	RelativeLayout loadingLayout;
	TextView loadingText;

	TextView titleView;
	TextView timeView;
	TextView contentView;
	LinearLayout contentLayout;

	ProgressBar loadingBar;

	@Override
	protected void initViews() {
		super.initViews();

		loadingLayout = findRelativeLayout(R.id.ll_loading);
		loadingText = findTextView(R.id.tv_loading);
		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);

		contentLayout = findLinearLayout(R.id.ll_activity_msg_main_content);
		titleView = findTextView(R.id.tv_activity_msg_main_title);
		timeView = findTextView(R.id.tv_activity_msg_main_time);
		contentView = findTextView(R.id.tv_activity_msg_main_content);

		// Content stays hidden until a successful response, so only the loading area shows
		// meanwhile.
		contentLayout.setVisibility(View.GONE);

		loadMsg();
	}

	MsgBean msg;

	private String msgId;

	private boolean loading = false;

	/**
	 * Calls made while a request is in flight are ignored. onFinish, which runs after either
	 * callback, clears the flag, so a retry tap during loading does nothing.
	 */
	private void loadMsg() {
		Logger2.logInfo("MsgActivity", "loadMsg");
		if (!loading) {
			loading = true;
			RequestParams params = new RequestParams();
			params.put("id", msgId);
			params.put("deviceid", DeviceIdProvider.getDeviceId(this));
			NanduClient.post(
					"https://app.news.example/api/message/getndmsg", params, new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							// UI updates are skipped once the activity is finishing.
							if (!isFinishing()) {
								showToast(R.string.network_error);
								showContent(false);
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							if (!isFinishing()) {
								try {
									String content = new String(responseBody, "utf-8");
									MsgBean bean = MsgBean
											.getBean(content);

									// A null bean or success false shows the retry state with a
									// parse-error toast; an exception while decoding or binding
									// shows the retry state without a toast.
									if (bean == null || !bean.success) {
                                        Logger2.logInfo("MsgActivity", (bean == null) + "");
                                        showContent(false);
										showToast(R.string.gson_error);
									} else {
										msg = bean;
										bindMsg();
										showContent(true);
									}
								} catch (Exception e) {
                                    showContent(false);
                                }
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

	private void bindMsg() {
		titleView.setText(msg.title);
		timeView.setText(msg.jointime);
		String content = msg.contents;
		setHtmlContent(contentView, linkifyContent(content));
	}


	private String linkifyContent(String content) {
		if (isEmpty(content)) {
			return "";
		} else {

			Pattern pattern;
			Matcher matcher;
			try {

				pattern = Pattern
						.compile("(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?");
				if (content.contains("</a>")) {
					return content;
				} else {
					matcher = pattern.matcher(content);
				}

				while (matcher.find()) {
					content = content.replace(matcher.group(), "<a href=\"" + matcher.group() + "\">"
							+ matcher.group() + "</a>");
				}
			} catch (Exception e) {
			}
		}
		return content;
	}

	/**
	 * Html.fromHtml turns anchors into URLSpans, and LinkMovementMethod lets taps on clickable
	 * spans reach their onClick.
	 */
	private void setHtmlContent(TextView textView, String content) {
		textView.setText(Html.fromHtml(content));

		// replace the URL spans so that links open in the in-app browser
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = textView.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) textView.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			// The copy has all spans cleared, and a LinkSpan is then set on each former URLSpan
			// range, so no other styling from the HTML survives.
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();
			for (URLSpan url : urls) {
				LinkSpan myURLSpan = new LinkSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
			// Empty URLs are ignored.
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

	/**
	 * On failure the spinner is hidden and the failure image shown. The text becomes a retry
	 * control that restores the loading image and spinner before calling loadMsg again, and the
	 * listener is set anew on each failure.
	 */
	private void showContent(boolean show) {
		if (show) {
			loadingLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		} else {
			contentLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);

			loadingBar.setVisibility(View.INVISIBLE);
			loadingText.setBackgroundResource(R.drawable.logoload_failed);
			loadingText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadingText.setBackgroundResource(R.drawable.logoloading);
					loadingBar.setVisibility(View.VISIBLE);
					loadMsg();
				}
			});
		}
	}

	@Override
	protected void onBackClick(View v) {
		super.onBackClick(v);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		returnToMainIfNeeded();
	}

	/**
	 * Reads the base activity of the topmost task and starts MainActivity when that base is some
	 * other class. Any exception is swallowed, so finish still completes.
	 */
	private void returnToMainIfNeeded() {

		try {
			ActivityManager am = (ActivityManager) this
					.getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTask = am.getRunningTasks(1);
			if (runningTask != null && runningTask.size() >= 1) {

				ComponentName componentName = runningTask.get(0).baseActivity;
				String name = componentName.getClassName();

				Logger2.logInfo("MsgActivity",
						"name = " + MainActivity.class.getName());
				if (!MainActivity.class.getName().equals(name)) {
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
				}
			}
		} catch (Exception e) {
		}
	}

}
