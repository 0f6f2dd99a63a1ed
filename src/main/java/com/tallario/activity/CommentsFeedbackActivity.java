/*
 * Collects free-text feedback and posts it with device details when the action bar's submit text
 * is tapped. initViews sets the title and submit text and focuses the text box. onSubmitClick
 * calls submitFeedback, which blocks double submission with the submitting flag and shows a
 * loading dialog until a response callback runs. A reply parsed into FeedBackBean with errcode 0
 * shows its message and closes the screen; any other reply keeps it open.
 */
package com.tallario.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario.bean.FeedBackBean;
import com.tallario.utils.Constants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.utils.NanduClient;
import com.umeng.analytics.MobclickAgent;

public class CommentsFeedbackActivity extends BaseActivity{
	public static final int requestCode =2213;
	
	private Context context;
	private EditText feedbackEdit;
	private final String pageName="CommentsFeedbackActivity";
	
	@Override
	int getLayoutId(){
		return R.layout.activity_comments_feedback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		MobclickAgent.openActivityDurationTrack(true);
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		setActionBarTitle(R.string.activity_setting_comments_feedback);
		setRightText(R.string.str_submit);
		setLeftIcon(R.drawable.icon50_back);
		feedbackEdit=findEditText(R.id.et_activity_comments_feedback_submit);
		feedbackEdit.setFocusableInTouchMode(true);
		feedbackEdit.requestFocus();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(context);
	}
	
	@Override
	protected void onBackClick(View view){
		super.onBackClick(view);
		finish();
	}
	
	@Override
	protected void onSubmitClick(View view){
		super.onSubmitClick(view);
		submitFeedback();
	}
	
	//提交评论
	boolean submitting=false;
	/**
	 * While a request is pending, a second tap only shows the submitting toast. Both response
	 * callbacks clear the flag, but only if the activity is not finishing.
	 */
	private void submitFeedback(){
		if(submitting)
			showToast(R.string.str_submiting);
		else{
			String content=feedbackEdit.getText().toString();
			if(isEmpty(content)){
				showToast(R.string.str_feedback_null);
			}else{
				submitting=true;
				hideKeyboard(feedbackEdit);
				RequestParams params = new RequestParams();
				try{
					// Overwrites the shared Constants.versionName with the package version name
					// followed by device model, SDK level, release and device id, separated by
					// commas; this combined string is what goes out as devid, and AboutActivity
					// also reads Constants.versionName. If a step throws, the field keeps whatever
					// was last assigned.
					Constants.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					Constants.versionName=Constants.versionName+","+Build.MODEL+","+Build.VERSION.SDK+","+Build.VERSION.RELEASE+","+DeviceIdProvider.getDeviceId(getApplicationContext());
				}catch(Exception e){
					e.printStackTrace();
				}
				params.put("devid", Constants.versionName);
				params.put("content",content);
				params.put("deviceid", DeviceIdProvider.getDeviceId(this));
				showLoadingDialog(R.string.str_submiting);
				NanduClient.post("https://app.news.example/api.php?m=Feedback&a=receive", params, new AsyncHttpResponseHandler(){
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						if(!isFinishing()){
							dismissLoadingDialog();
							submitting=false;
						}
					}
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if(!isFinishing()){
							submitting=false;
							dismissLoadingDialog();
							try{
								// The body is decoded as UTF-8. A null bean gives the failure
								// toast, and a non-zero errcode shows errmsg with the failure
								// string as its default.
								String resp=new String(arg2,"utf-8");
								FeedBackBean bean= FeedBackBean.getBean(resp);
								if(bean ==null)
									showToast(R.string.str_comments_feedback_failed);
								else{
									if(bean.errcode!=0)
										showToastWithDefault(bean.errmsg,R.string.str_comments_feedback_failed);
									else{
										showToastWithDefault(bean.errmsg,R.string.str_comments_feedback_success);
										finish();
									}
								}
							}catch(Exception e){}
						}
					}
				});
			}
		}
	}
}
