/*
 * Runs the screen where the user toggles interest images before entering the main screen. Each
 * image click adds or removes the view's tag in selectedTags, keeps selectedCount in step, swaps
 * the image to its on or off drawable, and shows the start button only while at least one interest
 * is selected. Start posts the sex extra from the launching intent, the selected tag keys and the
 * device id, then opens MainActivity. Skip and the back key open MainActivity without posting
 * anything.
 */
package com.tallario._activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import cz.msebera.android.httpclient.Header;

public class SelectInterestActivity extends Activity implements View.OnClickListener {


	private Context mContext;

	private final String TAG = "SelectInterestActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.nd_activity_selectinterest);

		
		initViews();
		
		Logger2.logInfo(TAG, "onCreate ");
	}

	@Override
	protected void onDestroy() {

		Logger2.logInfo(TAG, "MLink onDestroy");

		super.onDestroy();
	}

	@Override
	public void onResume() {

		super.onResume();
		MobclickAgent.onResume(mContext);
	}
	
	@Override
	public void onPause() {

		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	View startButton ;
	ImageView shishiView;
	ImageView carView ;
	ImageView eduView ;
	ImageView jiankangView ;
	ImageView dichanView ;
	ImageView tiyuView ;
	ImageView shijueView ;
	private void initViews() {

		startButton = findViewById(R.id.tv_start);

		shishiView = (ImageView)findViewById(R.id.iv_shishi);
		carView = (ImageView)findViewById(R.id.iv_car);
		eduView = (ImageView)findViewById(R.id.iv_edu);
		jiankangView = (ImageView)findViewById(R.id.iv_jiankang);
		dichanView = (ImageView)findViewById(R.id.iv_dichan);
		tiyuView = (ImageView)findViewById(R.id.iv_tiyu);
		shijueView = (ImageView)findViewById(R.id.iv_shijue);
		
		shishiView.setOnClickListener(this);
		carView.setOnClickListener(this);
		eduView.setOnClickListener(this);
		jiankangView.setOnClickListener(this);
		dichanView.setOnClickListener(this);
		tiyuView.setOnClickListener(this);
		shijueView.setOnClickListener(this);
		startButton.setOnClickListener(this);
		
		// The start button begins hidden and unclickable, so nothing can be submitted until the
		// first interest is selected.
		startButton.setVisibility(View.INVISIBLE);
		startButton.setClickable(false);

		findViewById(R.id.iv_activity_skip).setOnClickListener(this);
		
	}

	/**
	 * Keys are the clicked views' tags and the "0" values are never read, so the map acts as a
	 * set. selectedCount rises and falls with each put and remove, so it tracks the map's size.
	 */
	HashMap<String,String> selectedTags = new HashMap();
	int selectedCount = 0;
	@Override
	public void onClick(View arg0) {
		if(arg0.getId() == R.id.tv_start || arg0.getId() == R.id.iv_activity_skip)
		{
			if(arg0.getId() == R.id.tv_start)
			{
				// Only the start button submits. If this screen was opened without a "sex" extra,
				// as the skip path of SelectSexActivity does, getStringExtra returns null and null
				// is sent.
				submitSurvey(getIntent().getStringExtra("sex"));
			}
			// The post is asynchronous, so navigation and finish happen at once without waiting
			// for the server's reply.
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.in_base);
			finish();
		}else {
			// toggle the interest stored in the view's tag
			String info = (String)arg0.getTag();
			// flag records the state after this click: 1 means the interest was just selected, 0
			// means it was just cleared. The switch below uses it to pick the on or off drawable.
			int flag = 1;
			// For example, a first click on an image adds its tag and raises the count from 0 to
			// 1. A second click on the same image removes the tag and lowers the count back to 0.
			if(selectedTags.get(info) == null){
				selectedCount ++;
				selectedTags.put(info, "0");
			}else{
				selectedCount --;
				selectedTags.remove(info);
				flag = 0;
			}
			
			switch (arg0.getId()) {
			case R.id.iv_shishi:
				if(flag==1){
					((ImageView)arg0).setImageResource(R.drawable.shishi_on);
				}else {
					((ImageView)arg0).setImageResource(R.drawable.shishi);
				}
				break;
			case R.id.iv_car:
				if(flag==1){
					((ImageView)arg0).setImageResource(R.drawable.qiche_on);
				}else {
					((ImageView)arg0).setImageResource(R.drawable.qiche);
				}
				break;
			case R.id.iv_edu:
				if(flag==1){
					((ImageView)arg0).setImageResource(R.drawable.jiaoyu_on);
				}else {
					((ImageView)arg0).setImageResource(R.drawable.jiaoyu);
				}
				break;
			case R.id.iv_jiankang:
				if(flag==1){
					((ImageView)arg0).setImageResource(R.drawable.jiankang_on);
				}else {
					((ImageView)arg0).setImageResource(R.drawable.jiankang);
				}
				break;
			case R.id.iv_dichan:
				if(flag==1){
					((ImageView)arg0).setImageResource(R.drawable.dichan_on);
				}else {
					((ImageView)arg0).setImageResource(R.drawable.dichan);
				}
				break;
			case R.id.iv_tiyu:
				if(flag==1){
					((ImageView)arg0).setImageResource(R.drawable.tiyu_on);
				}else {
					((ImageView)arg0).setImageResource(R.drawable.tiyu);
				}
				break;
			case R.id.iv_shijue:
				if(flag==1){
					((ImageView)arg0).setImageResource(R.drawable.shijue_on);
				}else {
					((ImageView)arg0).setImageResource(R.drawable.shijue);
				}
				break;
			default:
				break;
			}
			
			// With the count at 0 the start button is hidden again. With 1 or more it is shown and
			// made clickable.
			if(selectedCount <= 0){
				startButton.setVisibility(View.INVISIBLE);
				startButton.setClickable(false);
			}else{
				startButton.setVisibility(View.VISIBLE);
				startButton.setClickable(true);
			}
		}
		Logger2.logInfo(TAG, "onClick selectCount:" + selectedCount);
	}


	private void submitSurvey( String sex )
	{
		Logger2.logInfo(TAG, "sex:" + sex + " interest:" + selectedTags.keySet() + " interest:" + selectedTags.keySet().toArray().toString());
		RequestParams params = new RequestParams();
		params.put("sex", sex);
		// The keys are sent as an Object array, in HashMap iteration order, which does not follow
		// the order in which the user clicked.
		params.put("interest", selectedTags.keySet().toArray());
		params.put("deviceid", DeviceIdProvider.getDeviceId(this));
		NanduClient.post("https://api.newsapp.example/friends.php?m=Home&a=startSurvey", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					Logger2.logInfo(TAG, "getData content=" + new String(arg2, "utf-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish(){
				super.onFinish();
			}

		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger2.logInfo("MainActivity", "onKeyDown()1");
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			bRet = true;
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.in_base);
			finish();
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

}
