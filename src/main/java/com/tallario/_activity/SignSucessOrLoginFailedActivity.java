/*
 * Shows the outcome of a QR scan in one of two states, chosen by the "type" extra: a check-in
 * result (RESULT_TYPE_ACT) or a not-logged-in failure (RESULT_TYPE_LOGIN_FAILED), both drawn from
 * the serialized "bean" extra. In the failure state the OK button opens LoginActivity. When a
 * LoginEvent then reports success over EventBus, the raw scan text kept in "resultString" is
 * posted again with the user's token. The response opens a new instance of this screen or
 * MoneyOrRewardActivity. Events can only arrive between registration in onCreate and removal in
 * onDestroy.
 */
package com.tallario._activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._bean.ZxingBean;
import com.tallario.common.Logger2;
import com.tallario.event.LoginEvent;
import com.tallario.utils.NanduClient;

import cz.msebera.android.httpclient.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SignSucessOrLoginFailedActivity extends BaseActionBarActivity {

    /**
     * Request code for the LoginActivity launch; onActivityResult checks it before acting.
     */
    public static final int REQUEST_CODE_LOGIN = 999;
    private final String TAG = "SignSucessOrLoginFailedActivity";

    private ZxingBean zxingBean;
    private int type;
    private String resultString;

    public static final int RESULT_TYPE_ACT = 123;
    public static final int RESULT_TYPE_LOGIN_FAILED = 234;

    private TextView titleText;
    private TextView messageText;
    private ImageView iconImage;

    @Override
    int getLayoutId() {
	return R.layout.activity_sign_sucess;
    }

    @Override
    protected void initViews() {
	super.initViews();
	zxingBean=(ZxingBean) getIntent().getSerializableExtra("bean");
	// Defaults to -1, which matches neither type constant, so no state is drawn and the OK button
	// does nothing.
	type=getIntent().getIntExtra("type", -1);
	resultString=getIntent().getStringExtra("resultString");
	bindViews();
	if(type==RESULT_TYPE_ACT){
	    showResultState();
	}else if(type==RESULT_TYPE_LOGIN_FAILED){
	    showErrorState();
	}
	setupActionBar();
    }

    private void showErrorState() {
	iconImage.setImageResource(R.drawable.icon200_error);
	messageText.setText("\u626b\u63cf\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u626b\u63cf\u4e8c\u7ef4\u7801");
	// The title shows the server's errmsg carried in the bean.
	titleText.setText(zxingBean.errmsg);
    }

    private void bindViews() {
	TextView okText=(TextView) findViewById(R.id.tv_sign_sure);
	titleText=(TextView) findViewById(R.id.tv_activity_sign_sucess_title);
	messageText=(TextView) findViewById(R.id.tv_activity_sign_sucess_message);
	iconImage=(ImageView) findViewById(R.id.iv_activity_sign_sucess);
	
	okText.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		// A result screen just closes; a failed-login screen sends the user to log in and stays
		// open so the LoginEvent can reach it.
		if(type==RESULT_TYPE_ACT){
		    finish();
		}else if(type==RESULT_TYPE_LOGIN_FAILED){
		    Intent tIntent=new Intent(SignSucessOrLoginFailedActivity.this,LoginActivity.class);
		    startActivityForResult(tIntent, REQUEST_CODE_LOGIN);
		}
	    }

	    
	});
    }

    private void showResultState() {
	// The tpl value picks the icon and message; any value other than these three leaves the layout
	// defaults and only the title is set.
	if(zxingBean.data.tpl.equals("msg")){
	    iconImage.setImageResource(R.drawable.icon200_tick);
	    messageText.setText("\u7b7e\u5230\u4e8c\u7ef4\u7801\u626b\u63cf\u6210\u529f");
	}
	else if (zxingBean.data.tpl.equals("msg1")){
	    iconImage.setImageResource(R.drawable.icon200_info);
	    messageText.setText("\u8be5\u4e8c\u7ef4\u7801\u5df2\u7ecf\u7b7e\u5230\u8fc7");
	}else if(zxingBean.data.tpl.equals("msg2")){
	    iconImage.setImageResource(R.drawable.icon200_error);
	    messageText.setText("\u626b\u63cf\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u626b\u63cf\u4e8c\u7ef4\u7801");
	}
	titleText.setText(zxingBean.errmsg);
    }

    /**
     * 设置标题栏
     */
    private void setupActionBar() {
	setLeftText(R.string.activity_sign_sucess, "");
	setTitleText(-1);
	setTitleColor(R.string.str_actionbar_cancel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	if(requestCode==REQUEST_CODE_LOGIN){
	    // Only result code 7000 from login reopens the scanner and closes this screen; any other
	    // code leaves it open.
	    if(resultCode==7000){
		startActivity(new Intent(getApplication(), ZxingActivity.class));
		finish();
	    }
	}
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
	if (event.type == LoginEvent.LOGIN_SUCCESS) {
	    // A screen already showing a result ignores login events; only the failed-login screen
	    // resubmits its stored scan text.
	    if(type==RESULT_TYPE_LOGIN_FAILED){
		postScanResult(resultString);
	    }
	   
    	}
    }
    
    private void postScanResult(final String resultString) {
	Logger2.logInfo(TAG, "resultString = "+resultString);
	RequestParams mRequestParams=new RequestParams();
	mRequestParams.put("qrdata", resultString);
	// Without an application object the token is sent as an empty string.
	if (getApplication()!=null) {
	    mRequestParams.put("token", ((NanDuApplication)getApplication()).getUserToken());
	}else{
	    mRequestParams.put("token","");
	}
	
	Logger2.logInfo(TAG,"RequestParams prepared");
	showProgressDialog(R.string.str_dialog_loading);
	NanduClient.post("https://api.newsapp.example/friends.php?m=QR&a=scan",  mRequestParams,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] content) {
				// Skips all UI work if the screen is already closing.
				if (!isFinishing()) {
					
					
					String resultDate = "";
					try {
						// If decoding throws, resultDate stays empty and is still handed to
						// ZxingBean.getBean.
						resultDate = new String(content, "UTF-8");
					} catch (Exception e) {
					}
					Logger2.logInfo(TAG,"content = "+resultDate);
					ZxingBean zxingBean=ZxingBean.getBean(resultDate);
					if (zxingBean==null) {
						showToast(R.string.gson_error);
					} else {
						
						// A nonzero errcode whose errmsg equals the not-login string reopens this
						// screen in the failed-login state with the same scan text, so another
						// login can retry. Every other response, including other errors, goes to
						// the data.type branch.
						if(zxingBean.errcode!=0 && zxingBean.errmsg.equals(getString(R.string.str_not_login))){
							Intent tIntent=new Intent(SignSucessOrLoginFailedActivity.this,SignSucessOrLoginFailedActivity.class);
							tIntent.putExtra("bean", zxingBean);
							tIntent.putExtra("type", RESULT_TYPE_LOGIN_FAILED);
							tIntent.putExtra("resultString", resultString);
							startActivity(tIntent);
						}
						else{
							Intent tIntent = null;
							// "act" opens the result state; any other type opens
							// MoneyOrRewardActivity with url, jsbridge and nativepay. Only
							// "reward" and "login" set a titleType, and only "login" also passes
							// the raw scan text.
							if(zxingBean.data.type.equals("act")){
								tIntent = new Intent(SignSucessOrLoginFailedActivity.this, SignSucessOrLoginFailedActivity.class);
								tIntent.putExtra("bean", zxingBean);
								tIntent.putExtra("type", RESULT_TYPE_ACT);
							} else {
								tIntent = new Intent(SignSucessOrLoginFailedActivity.this, MoneyOrRewardActivity.class);
								tIntent.putExtra("data", zxingBean.data.url);
								tIntent.putExtra("jsbridge", zxingBean.data.jsbridge);
								tIntent.putExtra("nativepay", zxingBean.data.nativepay);
								if (zxingBean.data.type.equals("reward")) {
									tIntent.putExtra("titleType", MoneyOrRewardActivity.TITLE_TYPE_REWARD);
								} else if (zxingBean.data.type.equals("login")) {
									tIntent.putExtra("titleType", MoneyOrRewardActivity.TITLE_TYPE_LOGIN);
									tIntent.putExtra("zxing", resultString);
								}
							}
							if (tIntent!=null) {
								startActivity(tIntent);
							}
						}
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] content,
					Throwable error) {
				if (!isFinishing()) {
					// A network failure shows a toast and closes this screen.
					showToast(R.string.network_error);
					finish();
				}
			}
			
			@Override
			public void onFinish() {
				// onFinish runs after success or failure, so this screen always closes once the
				// request ends, leaving any screen it started in its place.
				closeProgressDialog();
				finish();
				super.onFinish();
				if (isFinishing()) {
				}
			}
		});
	
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
