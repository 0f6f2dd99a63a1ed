/*
 * Collects free-text feedback and submits it when the action-bar right text is tapped. submit
 * blocks repeat taps with isSubmiting, rejects blank text, and sends the content, a device id, and
 * a combined version and device string kept in Constants.versionName. The response is parsed into
 * a FeedBackBean: errcode 0 shows a success toast and closes the screen, while any other errcode
 * or an unparsable reply shows a failure toast.
 */
package com.tallario;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.bean.FeedBackBean;
import com.tallario.utils.Constants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.utils.NanduClient;

import cz.msebera.android.httpclient.Header;

/**
 * 投诉及意见反馈
 *
 */
public class CommentsFeedbackActivity extends BaseActionBarActivity {
	private EditText etReply;
	public static final int RESULT_SUCCESS = 2213;
	/**
	 * Set while a request is in flight, so a second tap only shows a toast. Both callbacks clear
	 * it unless the activity is already finishing.
	 */
	boolean isSubmiting = false;

	@Override
	int getLayoutId() {
		return R.layout.activity_comments_feedback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
		super.initView();
		setActionbarTitle(R.string.activity_setting_comments_feedback);
		setActionbarRightText(R.string.str_submit);
		setActionbarLeftDrawable(R.drawable.icon_back);
		
		etReply = findEditTextById(R.id.et_activity_comments_feedback_submit);
		// Makes the field focusable by touch and focuses it so typing can start at once.
		etReply.setFocusableInTouchMode(true);
		etReply.requestFocus();
	}
	@Override
    protected void onResume() {
        super.onResume();
    }
	
	@Override
	protected void onAcionbarLeftClick(View v) {
		super.onAcionbarLeftClick(v);
		finish();
	}
	
	@Override
	protected void onAcionbarRightClick(View v) {
		super.onAcionbarRightClick(v);
		submit();
	}

	/**
	 * 提交意见反馈信息
	 */
	private void submit() {
		if(isSubmiting) {
			showToast(R.string.str_submiting);
			return;
		}
		String content = etReply.getText().toString();
		if(isBlank(content)) {
			showToast(R.string.str_feedback_null);
			return;
		}
		isSubmiting = true;
		closeKeyBoard(etReply);
		RequestParams requestParams = new RequestParams();
		
		try {
			// Builds a comma-joined string of the version name, device model, SDK level, release
			// and device id. If a step throws, whatever was assigned so far is sent.
			Constants.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			Constants.versionName = Constants.versionName+","+Build.MODEL+","+Build.VERSION.SDK+","+Build.VERSION.RELEASE+","+DeviceIdProvider.getDeviceId(getApplicationContext());
		} catch (Exception e) { e.printStackTrace(); }
		requestParams.put("devid", Constants.versionName);// 版本及设备信息
		requestParams.put("content", content);
		requestParams.put("deviceid", DeviceIdProvider.getDeviceId(this));
		
		
		// The dialog is closed in both callbacks unless the activity is already finishing.
		showProgressDialog(R.string.str_submiting);
		NanduClient.post("https://api.newsportal.example/api.php?m=Feedback&a=receive", requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				if(!isFinishing()) {
					closeProgressDialog();
					isSubmiting = false;
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if(!isFinishing()) {
					isSubmiting = false;
					closeProgressDialog();
					try {
						String content = new String(arg2, "utf-8");
						FeedBackBean feedBackBean = FeedBackBean.getBean(content);
						if(feedBackBean == null) {
							showToast(R.string.str_comments_feedback_failed);
						}else {
							// A non-zero errcode is a rejection and keeps the screen open; only
							// errcode 0 closes it.
							if(feedBackBean.errcode != 0) {
								showToastWithDefault(feedBackBean.errmsg, R.string.str_comments_feedback_failed);
							}else {
								showToastWithDefault(feedBackBean.errmsg, R.string.str_comments_feedback_success);
								finish();
							}
						}
					}catch (Exception e) {
					}
				}
			}
		});
	}
}
