package com.tallario._activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._bean.SimpleRequestStatus;
import com.tallario.utils.NanduClient;

import cz.msebera.android.httpclient.Header;

public class PostActivity extends BaseActionBarActivity {
	public static final int RESULT_SUCCESS = 2213;
	private String docid;
	private EditText etReply;
	private boolean isSubmiting = false;

	@Override
	int getLayoutId() {
		return R.layout.activity_post;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		docid = getIntent().getStringExtra("docid");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitle(R.string.activity_reply_actionbar_title, "");
		setRightText(R.string.str_submit);
		setActionbarLeftDrawable(R.drawable.ico50_arrow);
		etReply = (EditText) findViewById(R.id.et_activity_reply_submit);
		String name = getIntent().getStringExtra("name");
		if (name != null && name.length() > 0) {
			etReply.setText("回复@" + name.trim() + ":");
		}
		etReply.requestFocus();
	}

	@Override
	protected void onActionbarRightClick(View view) {
		submit();
	}

	private void submit() {
		if (isSubmiting) {
			showToast(R.string.str_submiting);
			return;
		}
		String content = etReply.getText().toString();
		if (isBlank(content)) {
			showToast(R.string.str_reply_null);
			return;
		}
		isSubmiting = true;
		hideKeyboard(etReply);
		RequestParams params = new RequestParams();
		params.put("token", getNanduApplication().getSavedToken());
		params.put("comment", content);
		params.put("docid", docid);
		showProgressDialog(R.string.str_submiting);
		NanduClient.post("https://api.newsapp.example/friends.php?m=Comment&a=post", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (!isFinishing()) {
					closeProgressDialog();
					isSubmiting = false;
					SimpleRequestStatus bean = SimpleRequestStatus.getBean(new String(responseBody));
					if (bean == null) {
						showToast(R.string.network_error);
					} else if (bean.errcode == 0) {
						showToast(bean.errmsg);
						setResult(RESULT_SUCCESS);
						Intent intentBroadcast = new Intent("action_broad_cast_comment_count");
						intentBroadcast.putExtra("docid", docid);
						sendBroadcast(intentBroadcast);
						finish();
					} else {
						showToast(bean.errmsg);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (!isFinishing()) {
					closeProgressDialog();
					isSubmiting = false;
					showToast(R.string.network_error);
				}
			}
		});
	}
}
