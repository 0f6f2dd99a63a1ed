/*
 * Activity that lets the user write a comment on the document given by the "docid" extra and send
 * it to the comment endpoint. onCreate reads the extras and the stored token, and initView fills
 * in an "@name" reply prefix when a "name" extra is present. Tapping the right action-bar item
 * calls submit, which posts the form; on a successful response it sets RESULT_SUCCESS, broadcasts
 * a comment-count change and finishes. The isSubmiting flag is shared between submit and the HTTP
 * callbacks.
 */
package com.tallario;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.bean.PostBean;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;

import cz.msebera.android.httpclient.Header;

/**提交评论*/
public class PostActivity extends BaseActionBarActivity {
	/**
	 * Returned to the caller through setResult only after the server reports success.
	 */
	public static final int RESULT_SUCCESS = 2213;
	private String docid;
	private String doctype;
	private String token;
	private String namea;
	private EditText etReply;
	private boolean isSubmiting = false;
	
	@Override
	int getLayoutId() {
		return R.layout.activity_reply;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		docid = getIntent().getStringExtra("docid");
		doctype = getIntent().getStringExtra("doctype");
		
		// A caller that omits "doctype" sends "0".
		if (doctype==null) {
			doctype = "0";
		}
		
		token = getNanduApplication().getUserToken();
	}
	
	
	@Override
	protected void initView() {
		super.initView();
		namea = getIntent().getStringExtra("name");
		setActionbarTitle(R.string.activity_reply_actionbar_title);
		setActionbarRightText(R.string.str_submit);
		setActionbarLeftDrawable(R.drawable.icon_back);
		etReply = findEditTextById(R.id.et_activity_reply_submit);
		// Only a non-empty name gets the reply prefix; it is trimmed before insertion.
		if (namea != null && namea.length() > 0) {
			
			Logger2.logInfo("PostActivity", "content = " + namea);
			etReply.setText("回复@" + namea.trim() +":");
		}
		etReply.setFocusableInTouchMode(true);
		etReply.requestFocus();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	@Override
	protected void onAcionbarLeftClick(View view) {
		super.onAcionbarLeftClick(view);
		finish();
	}
	
	@Override
	protected void onAcionbarRightClick(View view) {
		super.onAcionbarRightClick(view);
		submit();
	}

	private void submit() {
		// The flag is set before the request and cleared in both callbacks, so repeated taps while
		// a post is pending only show a toast.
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
		closeKeyBoard(etReply);
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("contents", content);
		params.put("articleid", docid);
		params.put("doctype", doctype);
		params.put("deviceid", DeviceIdProvider.getDeviceId(getApplicationContext()));
		showProgressDialog(R.string.str_submiting);
		NanduClient.post("https://app.news-portal.example/comment/post", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// UI updates are skipped if the activity is already finishing when the response
				// arrives.
				if (!isFinishing()) {
					closeProgressDialog();
					isSubmiting = false;
					String data = "";
					try {
						// If decoding throws, data stays the empty string and that is passed to
						// PostBean.getBean.
						data = new String(responseBody, "utf-8");
					} catch (Exception e) {
						// unreadable body is treated as a failed post
					}
					PostBean bean = PostBean.getBean(data);
					// A null bean shows the generic failure toast; otherwise the server's message
					// is shown, with a default string when it is empty.
					if (bean==null) {
						showToast(R.string.str_post_failed);
					}else if (bean.success) {
						showToastWithDefault(bean.message, R.string.str_post_success);
						setResult(RESULT_SUCCESS);
						sendCommentsCountBroadCast();
						finish();
					} else {
						showToastWithDefault(bean.message, R.string.str_post_failed);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A transport failure only hides the dialog and re-enables submitting, without
				// showing any toast.
				if (!isFinishing()) {
					closeProgressDialog();
					isSubmiting = false;
				}
			}
		});
		
	}
	
	/**
	 * Listeners for this action get the docid so they can refresh that document's comment count.
	 */
	protected void sendCommentsCountBroadCast(){
		if (!isFinishing()) {
			Intent intentBroadcast = new Intent();
			intentBroadcast.putExtra("docid", docid);
			intentBroadcast.setAction("action_broad_cast_comment_count");
			sendBroadcast(intentBroadcast);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
