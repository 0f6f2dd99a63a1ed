/*
 * Extends the QR capture screen with its own action bar and sends each scanned code to the server
 * to choose the next screen. onScanResult posts the scanned text with the saved token while a
 * loading view shows, then routes by data.type: act to SignSucessOrLoginFailedActivity, reward and
 * login to MoneyOrRewardActivity, anything else to WebActivity with the url. A not-logged-in error
 * also goes to SignSucessOrLoginFailedActivity, carrying the scan text. A network failure shows a
 * toast and restarts scanning. The screen finishes whenever it stops, and reports resume and pause
 * to MobclickAgent.
 */
package com.tallario._activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.example.qr_codescan.MipcaActivityCapture;
import com.tallario.R;
import com.tallario._bean.ZxingBean;
import com.tallario.common.Logger2;
import com.tallario.common.StatusBarHelper;
import com.tallario.utils.DialogUtils;
import com.tallario.utils.NanduClient;
import com.tallario.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

public class ZxingActivity extends MipcaActivityCapture{
	private final String tag="ZxingActivity";
	private LinearLayout leftLayout,rightLayout;
	private TextView titleText;
	private ImageView titleIcon,leftIcon,rightIcon;
	private View loadingView;
	private Context activity;
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.activity_zxing);
		leftLayout=(LinearLayout) findViewById(R.id.ll_actionbar_left);
		leftIcon=(ImageView) findViewById(R.id.iv_actionbar_left);
		titleText=(TextView) findViewById(R.id.tv_actionbar_title);
		titleIcon=(ImageView) findViewById(R.id.iv_actionbar_title);
		rightLayout=(LinearLayout) findViewById(R.id.ll_actionbar_right);
		rightIcon=(ImageView) findViewById(R.id.iv_actionbar_right);
		setupActionBar();
		// Set here, in onCreate, so it is ready when onResume and onPause pass it to
		// MobclickAgent.
		activity=this;
	}
	private void setupActionBar()
	{
		titleIcon.setVisibility(View.GONE);
		titleText.setText(R.string.string_nd_zxing);
		leftLayout.setVisibility(View.VISIBLE);
		leftIcon.setImageResource(R.drawable.ico50_arrow);
		rightLayout.setVisibility(View.GONE);
		rightIcon.setVisibility(View.GONE);
		leftLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// setStatusBarColor tints with actionbar_bg3 whatever color is passed in.
		setStatusBarColor(R.color.actionbar_bg3);
	}
	protected void setStatusBarColor(int color)
	{
		// FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices keep the default status
		// bar.
		if(Build.VERSION.SDK_INT>=19)
		{
			setTranslucentStatus(true);
			StatusBarHelper statusBarHelper=new StatusBarHelper(this);
			statusBarHelper.setStatusBarTintEnabled(true);
			statusBarHelper.setStatusBarTintResource(R.color.actionbar_bg3);
		}
	}
	@TargetApi(19)
	private void setTranslucentStatus(boolean on)
	{
		Window win=getWindow();
		WindowManager.LayoutParams winParams=win.getAttributes();
		final int bits=WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Only the translucent-status bit is set or cleared; the other window flags are kept.
		if(on)
			winParams.flags|=bits;
		else
			winParams.flags&=~bits;
		win.setAttributes(winParams);
	}
	// 扫描结束后，返回结果就会进入这个方法
	@Override
	protected void onScanResult(byte[] rawResult,final String resultString)
	{
		// 打印二维码的数据
		Logger2.logInfo(tag,"resultString = "+resultString);
		RequestParams params=new RequestParams();
		params.put("qrdata",resultString);
		// A token field is sent either way, taken from NanDuApplication when the application is
		// present.
		if(getApplication()!=null)
			params.put("token",((NanDuApplication) getApplication()).getSavedToken());
		else
			params.put("token","");
		// The returned view is kept so onFinish can hide the same loader.
		loadingView=DialogUtils.showLoading(this,R.string.str_dialog_loading,loadingView);
		NanduClient.post("https://api.newsapp.example/friends.php?m=QR&a=scan",params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode,Header[] headers,byte[] responseBody)
			{
				if(!isFinishing())
				{
					String content="";
					try
					{
						// A decoding failure leaves content empty and is not reported here;
						// getBean then sees the empty text.
						content=new String(responseBody,"UTF-8");
					}
					catch(Exception e)
					{
					}
					Logger2.logInfo(tag,"content = "+content);
					ZxingBean scanbean=ZxingBean.getBean(content);
					// A missing bean, data or type is treated as a parse error and only shows
					// gson_error.
					if(scanbean==null||(scanbean.data==null)||scanbean.data.type==null)
						ToastUtils.showToast(ZxingActivity.this,R.string.gson_error);
					else
					{
						// The not-logged-in case is found by comparing errmsg with the app's own
						// str_not_login text, not by errcode alone.
						if(scanbean.errcode!=0&&scanbean.errmsg.equals(getString(R.string.str_not_login)))
						{
							Intent loginFaled=new Intent(ZxingActivity.this,SignSucessOrLoginFailedActivity.class);
							loginFaled.putExtra("bean",scanbean);
							loginFaled.putExtra("type",234);
							loginFaled.putExtra("resultString",resultString);
							startActivity(loginFaled);
						}
						else
						{
							Intent intent=null;
							if(scanbean.data.type.equals("act"))
							{
								intent=new Intent(ZxingActivity.this,SignSucessOrLoginFailedActivity.class);
								intent.putExtra("bean",scanbean);
								intent.putExtra("type",123);
							}
							else if(scanbean.data.type.equals("reward"))
							{
								intent=new Intent(ZxingActivity.this,MoneyOrRewardActivity.class);
								intent.putExtra("data",scanbean.data.url);
								intent.putExtra("jsbridge",scanbean.data.jsbridge);
								intent.putExtra("nativepay",scanbean.data.nativepay);
								intent.putExtra("titleType",MoneyOrRewardActivity.TITLE_TYPE_REWARD);
							}
							else if(scanbean.data.type.equals("login"))
							{
								intent=new Intent(ZxingActivity.this,MoneyOrRewardActivity.class);
								intent.putExtra("data",scanbean.data.url);
								intent.putExtra("jsbridge",scanbean.data.jsbridge);
								intent.putExtra("nativepay",scanbean.data.nativepay);
								intent.putExtra("titleType",MoneyOrRewardActivity.TITLE_TYPE_LOGIN);
								// Only the login route also passes the raw scan text, under
								// "zxing".
								intent.putExtra("zxing",resultString);
							}
							else
							{
								Logger2.logInfo(tag,"我是WebActivity要跳进去外链");
								intent=new Intent(ZxingActivity.this,WebActivity.class);
								// Any type other than act, reward or login opens the url in
								// WebActivity, with the menushare flag from the reply.
								intent.putExtra("url",scanbean.data.url);
								intent.putExtra("menushare",scanbean.data.menushare);
							}
							if(intent!=null)
								startActivity(intent);
						}
					}
				}
			}
			@Override
			public void onFailure(int statusCode,Header[] headers,byte[] responseBody,Throwable error)
			{
				if(!isFinishing())
				{
					ToastUtils.showToast(ZxingActivity.this,R.string.network_error);
					// The scanner is restarted so the user can scan again after a network failure.
					ZxingActivity.this.captureHandler.restartScan();
				}
			}
			@Override
			public void onFinish()
			{
				// Hiding in onFinish removes the loader after both success and failure.
				DialogUtils.hide(loadingView);
				super.onFinish();
				if(isFinishing())
					return;
			}
		});
	}
	@Override
	protected void onStop()
	{
		// Finishing on stop means opening any next screen closes the scanner, so back from that
		// screen does not return here.
		finish();
		super.onStop();
	}
	@Override
	protected void onResume(){
		Logger2.logInfo(tag,"onResume");
		super.onResume();
		// Umeng's onResume and onPause are called as a pair, one per lifecycle call, for session
		// tracking.
		MobclickAgent.onResume(activity);
	}

	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(activity);
	}
}
