/*
 * Routes the app's launch between a one-time picture guide and SplashActivity. onCreate reads a
 * "fromSetting" extra and, from a link Uri if present, the fields type, id, sign, video, url,
 * image and title. If the guide was already shown and the launch is not from settings, those
 * fields go to SplashActivity and this activity finishes at once. Otherwise it builds four guide
 * pages in a ViewPager, whose adapter decodes one drawable per page from imageIds. It then marks
 * the guide as shown on the application object.
 */
package com.tallario._activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tallario.R;
import com.tallario.common.Logger2;
import com.tallario.common.Md5Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity {
	private final String tag = "WelcomeActivity";
	private ViewPager viewPager;
	
	/**
	 * Indexed by page position in instantiateItem, so its order must match the order of the views
	 * list built in onCreate.
	 */
	private List<Integer> imageIds;//所有图片

	private boolean fromSetting;
	
	private String type;
	private String id;
	private String sign;
    private String video;
    private String url;
    private String image;
    private Context context;
    private String referrer;
    private String title;
    private String channel;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger2.logInfo(tag, "onCreate ");
		
		//从创建角度判断MainActivity是否启动
		MainActivity.isFirstLaunch = false;
 			
		Bundle params = getIntent().getExtras();
		// Extras can be absent, for example when launched only from a link Uri; fromSetting then
		// stays false.
		if (null != params) {
			fromSetting = params.getBoolean("fromSetting");
		}
		context = this;
		Uri data = getIntent().getData();
		if(data != null) {
			type = data.getQueryParameter("type"); 
			id = data.getQueryParameter("id");
			// Falls back to the "docid" parameter, so a link with docid=42 and no id yields id
			// "42".
			if(id ==null) {
				id = data.getQueryParameter("docid");
			}
			sign = data.getQueryParameter("sign"); 
			video = data.getQueryParameter("video");
			url = data.getQueryParameter("url");
			image = data.getQueryParameter("image");
			title = data.getQueryParameter("title");
			Logger2.logInfo(tag, "onCreate :"+type+" url:"+url +" intent:"+getIntent().getData());
		}


		Logger2.logInfo(tag, "onCreate fromSetting:"+fromSetting+" id:"+id+" sign:"+sign);
		
		// Skip path: the guide is already shown and the launch did not come from settings.
		if(!fromSetting && ((NanDuApplication) getApplication()).isWelcomeShown()) {
			Logger2.logInfo(tag, "MLink routerAB ");
	    	//不是从设置页进入且引导页已经显示过，则跳过引导页
			Intent hintIntent= getIntent();
			hintIntent.setClass(this, SplashActivity.class);
			hintIntent.putExtra("title", title);
			hintIntent.putExtra("video", video);
			hintIntent.putExtra("url", url);
			hintIntent.putExtra("image", image);			
			hintIntent.putExtra("type", type);
			hintIntent.putExtra("id",id );
			hintIntent.putExtra("sign",sign);
			Logger2.logInfo(tag, "MLink routerAB isRunningMainActivity()");
			startActivity(hintIntent);
			// type is only set from a link Uri, so a non-null type marks a launch through a link.
			if(type != null) {// 外部唤醒时不使用切换动画
				overridePendingTransition(0, 0);
			}
			
			finish();
		}
		else {
			setContentView(R.layout.activity_welcome);
			viewPager = (ViewPager)findViewById(R.id.viewpager);
			LayoutInflater mLi = LayoutInflater.from(this);
			View view1 = mLi.inflate(R.layout.item_welcome, null);
			View view2 = mLi.inflate(R.layout.item_welcome, null);
			View view3 = mLi.inflate(R.layout.item_welcome, null);
			final View view4 = mLi.inflate(R.layout.item_welcome, null);
			
			imageIds = new ArrayList<Integer>();
			imageIds.add(R.drawable.yd1);
			imageIds.add(R.drawable.yd2);
			imageIds.add(R.drawable.yd3);
			imageIds.add(R.drawable.yd4);
			
			// Only the fourth page has a click listener, so a tap on the last guide page ends the
			// guide.
			view4.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//启动闪屏页
					Intent hintIntent= new Intent(WelcomeActivity.this, SplashActivity.class);
					hintIntent.putExtra("isad", "1");
					// Link fields are forwarded only when type, id and sign are all non-null;
					// otherwise SplashActivity receives only "isad".
					if(type!=null && id!=null && sign!=null){
						hintIntent.putExtra("type", type);
						hintIntent.putExtra("id",id );
						hintIntent.putExtra("sign",sign);
						hintIntent.putExtra("title", title);
						hintIntent.putExtra("video", video);
						hintIntent.putExtra("url", url);
						hintIntent.putExtra("image", image);
						
					}
					startActivity(hintIntent);
					if(type != null) {// 外部唤醒时不使用切换动画
						overridePendingTransition(0, 0);
					}
					
			 		finish();
				}
			});
			
			
			List<View> views = new ArrayList<View>();
			views.add(view1);
			views.add(view2);
			views.add(view3);
			views.add(view4);

			viewPager.setAdapter(new WelcomePagerAdapter(views));
			
			//标记引导页已经显示
			((NanDuApplication) getApplication()).setWelcomeShown(true);
		}
	}
	
	/**
	 * Overwritten by each instantiateItem call, so it holds only the most recently decoded page
	 * bitmap.
	 */
	Bitmap bitmap ;
    @Override
    protected void onDestroy() {
    	Logger2.logInfo(tag, "MLink onDestroy");
		super.onDestroy();
		
		// 回收bitmap
		try{
			// The guard stops a second recycle of an already recycled bitmap.
			if(bitmap != null && !bitmap.isRecycled())
			{
				bitmap.recycle();
				bitmap = null;
			}
			if(viewPager != null) {
				Md5Util.releaseView(viewPager);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    
    @Override
    public void onResume() {
    	super.onResume();
		// context is assigned in onCreate, which runs before onResume and onPause.
		MobclickAgent.onResume(context);
    }
    @Override
    public void onPause() {
    	super.onPause();
		MobclickAgent.onPause(context);
    }

	/**
	 * ViewPager 的适配器
	 *
	 */
	public class WelcomePagerAdapter extends PagerAdapter {

		/**
		 * The page views created in onCreate; each position maps to one fixed view object.
		 */
		private List<View> views;
		
		public WelcomePagerAdapter(List<View> views) {
			this.views = views;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view object that instantiateItem added for this position.
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			container.addView(view, 0);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			if(iv!=null) {
				try {
					// Decodes the drawable again each time a page is instantiated. An exception or
					// OutOfMemoryError is swallowed, which leaves that page without an image.
					bitmap =BitmapFactory.decodeResource(getResources(), imageIds.get(position));
					if(bitmap!=null){
						iv.setImageBitmap(bitmap);
					}
				} catch (Exception |OutOfMemoryError e) {
				}
			}
			return view;
		}
		
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}
	}


}
