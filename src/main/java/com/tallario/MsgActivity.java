package com.tallario;

import com.tallario._activity.WebActivity;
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
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.bean.MsgBean;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;
import com.tallario.common.StringUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;

public class MsgActivity extends BaseActionBarActivity {
	TextView tvTitle, tvTime, tvContent, tvLoading;
	ProgressBar pbLoading;
	LinearLayout llContent;
	RelativeLayout rlLoading;
	MsgBean mBean;
	private String id;
	private boolean isLoading = false;
	//是否来自消息推送服务
	boolean comfromPushServer;

	@Override
	int getLayoutId() {
		return R.layout.activity_msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent() != null) {
			id = getIntent().getStringExtra("id");
		}
		super.onCreate(savedInstanceState);
		setActionbarLeftDrawable(R.drawable.icon_back);
		setActionbarTitle(R.string.actionbar_title_msg);

		comfromPushServer = getIntent().getBooleanExtra("nc", false);
		//推送消息进行更新
		if (comfromPushServer) {
			int count = PreferenceUtils.getInt(this, "sp_key_pmsg_count");
			if (--count < 0) {
				count = 0;
			}
			PreferenceUtils.putInt(this, "sp_key_pmsg_count", count);
			Intent intentBroadcast = new Intent();
			intentBroadcast.setAction("action_push_count_update");
			sendBroadcast(intentBroadcast);
		}

	}

	@Override
	protected void initView() {
		super.initView();
		rlLoading = findRelativeLayoutById(R.id.ll_loading);
		tvLoading = findTextViewById(R.id.tv_loading);
		pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
		llContent = findLinearLayoutById(R.id.ll_activity_msg_main_content);
		tvTitle = findTextViewById(R.id.tv_activity_msg_main_title);
		tvTime = findTextViewById(R.id.tv_activity_msg_main_time);
		tvContent = findTextViewById(R.id.tv_activity_msg_main_content);
		llContent.setVisibility(View.GONE);
		loadMsg();
	}

	private void loadMsg() {
		Log.e("MsgActivity", "loadMsg");
		if (isLoading) {
			return;
		}

		isLoading = true;

		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("deviceid", DeviceIdProvider.getDeviceId(this));

		String url = "https://api.newsapp.example/api/message/getndmsg";

		NanduClient.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (isFinishing()) {
					return;
				}

				showToast(R.string.network_error);
				handleResult(false);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (isFinishing()) {
					return;
				}

				try {
					String content = new String(responseBody, "utf-8");

					MsgBean bean = MsgBean.getBean(content);
					if (bean == null || !bean.success) {
						Log.e("MsgActivity", (bean == null) + "");
						handleResult(false);
						showToast(R.string.gson_error);
					} else {
						mBean = bean;
						showMsg();
						handleResult(true);
					}
				} catch (Exception e) {
					handleResult(false);
				}

			}

			@Override
			public void onFinish() {
				super.onFinish();
				isLoading = false;
			}

		});

	}

	private void showMsg() {
		tvTitle.setText(mBean.title);
		tvTime.setText(mBean.jointime);
		handlerText(tvContent, handleHttp(mBean.contents));
	}

	/**
	 * 将内容中的网址转为超链接；内容已包含</a>时视为已处理过的html，原样返回
	 */
	private String handleHttp(String content) {
		if (isBlank(content)) {
			return "";
		}
		try {
			if (content.contains("</a>")) {
				return content;
			} else {
				String regex = "(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?";
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(content);
				StringBuffer sb = new StringBuffer();
				while (m.find()) {
					String image = m.group();
					m.appendReplacement(sb, Matcher.quoteReplacement("<a href=\"" + image
							+ "\">" + image + "</a>"));
				}
				m.appendTail(sb);
				content = sb.toString();
			}
		} catch (Exception e) {
		}

		return content;
	}

	private void handlerText(TextView tv, String date) {
		tv.setText(Html.fromHtml(date));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) tv.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();// should clear old spans

			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			tv.setText(style);
		}
	}

	private class MyURLSpan extends ClickableSpan {
		private String mUrl;

		public MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View arg0) {
			if (StringUtils.isBlank(mUrl)) {
				return;
			}
			startWebActivity(mUrl);
		}

	}

	private void startWebActivity(String url) {

		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	private void handleResult(boolean isSucessed) {
		if (isSucessed) {
			rlLoading.setVisibility(View.GONE);
			llContent.setVisibility(View.VISIBLE);
		} else {
			llContent.setVisibility(View.GONE);
			rlLoading.setVisibility(View.VISIBLE);
			pbLoading.setVisibility(View.INVISIBLE);
			tvLoading.setBackgroundResource(R.drawable.logoload_failed);
			tvLoading.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tvLoading.setBackgroundResource(R.drawable.logoloading);
					pbLoading.setVisibility(View.VISIBLE);
					loadMsg();
				}
			});
		}
	}

	@Override
	protected void onAcionbarLeftClick(View v) {
		super.onAcionbarLeftClick(v);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		finishOrStartMainActivity();
	}

	/**
	 * 任务栈底部不是MainActivity时启动MainActivity
	 */
	private void finishOrStartMainActivity() {
		try {
			ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> mRunningTaskInfos = mActivityManager
					.getRunningTasks(1);
			if (mRunningTaskInfos != null && mRunningTaskInfos.size() >= 1) {
				ActivityManager.RunningTaskInfo mRunningTaskInfo = mRunningTaskInfos
						.get(0);
				String name = mRunningTaskInfo.baseActivity.getClassName();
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
