/*
 * Collects a star rating and a text comment for one report and posts them when the action bar's
 * right text is tapped. A logged-out user is sent to LoginActivity instead. submitReply checks the
 * input, blocks double submission with the submitting flag, and posts report id, score, comment,
 * device id and, when logged in, the token. A zero errcode sets RESULT_REPLY_SUCCESS and closes
 * the screen; other codes only show the server message.
 */
package com.tallario._activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallario.R;
import com.tallario._bean.SimpleRequestStatus;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.ratingbar.RatingBar;
import com.tallario.utils.NanduClient;
import com.tallario.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

public class ZhiKuReplyActivity extends BaseActionBarActivity{
	String reportId;
	protected final String tag="ZhiKuReplyActivity";

	private RatingBar ratingBar;
	private EditText commentEdit;
	private boolean submitting=false;
	private View replyView;
	public static final int REQUEST_CODE_LOGIN = 29001;
	public static final int RESULT_REPLY_SUCCESS=2213;

	@Override
	protected void onActionbarRightClick(View view)
	{
		Logger2.logInfo(tag,"onActionbarRightClick()");
		if(!getNanduApplication().isLoggedIn())
		{
			showToast(R.string.str_not_login);
			navigateToLogin();
		}
		else
			submitReply();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		MainActivity.initialTab=-1;
		// The report id comes from the "reportid" extra and is sent unchanged with the comment.
		reportId=this.getIntent().getStringExtra("reportid");
		Logger2.logDebug(tag,"reportidz=="+reportId);
		super.onCreate(savedInstanceState);
		setActionbarLeftDrawable(R.drawable.ico50_arrow);
		setRightText(R.string.str_submit);
	}
	@Override
	int getLayoutId()
	{
		return R.layout.activity_zhiku_reply;
	}
	@Override
	protected void initViews()
	{
		super.initViews();
		ratingBar=(RatingBar) findViewById(R.id.rating_bar_reply);
		commentEdit=(EditText) findViewById(R.id.et_zhiku_comment);
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		Logger2.logInfo(tag," requestCode:"+requestCode+"resultCode"+resultCode);
		// resultCode 1000 is checked before the request code, so it applies to any request; it
		// expects data with extras, and state 1 closes this screen.
		if(resultCode==1000)
		{
			Bundle bundle=data.getExtras();
			int state=bundle.getInt("state");
			Logger2.logInfo(tag,"state="+state);
			if(state==1)
				finish();
		}
		else if(requestCode==REQUEST_CODE_LOGIN)
		{
			if(getNanduApplication().isLoggedIn())
			{
			}
		}
	}
	private void submitReply()
	{
		Logger2.logInfo(tag,"reply:"+reportId);
		// submitting stays true from here until onFinish, so taps while a request is in flight are
		// ignored.
		if(submitting)
			return;
		// A star progress of 0 means no rating was chosen, so nothing is sent.
		if(ratingBar.getStarProgress()==0)
		{
			ToastUtils.showToast(this,"请评星后再提交!");
			return;
		}
		if(commentEdit.getText().length()==0)
		{
			ToastUtils.showToast(this,"请输入评价内容后再提交!");
			return;
		}
		// Set only after both checks pass, so a rejected attempt never blocks a later one.
		submitting=true;
		RequestParams params=new RequestParams();
		if(getNanduApplication().isLoggedIn())
			params.put("token",getNanduApplication().getSavedToken());
		params.put("reportid",reportId);
		params.put("score",ratingBar.getStarProgress());
		params.put("comment",commentEdit.getText());
		params.put("deviceid",DeviceIdProvider.getDeviceId(this));
		// The request parameters carry the login token, so they are not logged
		Logger2.logInfo(tag,"params:https://api.newsapp.example/friends.php?m=Thinktank&a=reportDetail");
		NanduClient.post("https://api.newsapp.example/friends.php?m=Thinktank&a=submitComment",params,new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode,Header[] headers,byte[] responseBody,Throwable error)
			{
				// isFinishing guards each callback so no toast is shown for a screen that is
				// closing.
				if(!isFinishing())
					showToast(R.string.network_error);
			}
			@Override
			public void onSuccess(int statusCode,Header[] headers,byte[] responseBody)
			{
				if(!isFinishing())
				{
					String content;
					try
					{
						content=new String(responseBody,"utf-8");
						Logger2.logInfo(tag,"content="+content);
						// A parse failure or a null bean ends in the catch, which shows gson_error
						// instead of a server message.
						SimpleRequestStatus bean=SimpleRequestStatus.getBean(content);
						if(bean.errcode==0)
						{
							showToast(bean.errmsg);
							setResult(RESULT_REPLY_SUCCESS);
							finish();
						}
						else
							showToast(bean.errmsg);
					}
					catch(Exception e)
					{
						showToast(R.string.gson_error);
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFinish()
			{
				super.onFinish();
				// onFinish runs after both success and failure, so submission is always re-enabled
				// once the request ends.
				submitting=false;
			}
		});
	}
	@Override
	protected void onDestroy()
	{
		Logger2.logInfo(tag,"onDestroy");
		super.onDestroy();
	}
	private void navigateToLogin()
	{
		Intent intent=new Intent(context,LoginActivity.class);
		// The login result comes back to onActivityResult under REQUEST_CODE_LOGIN.
		startActivityForResult(intent,REQUEST_CODE_LOGIN);
	}
}
