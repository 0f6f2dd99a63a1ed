/*
 * Shows a report's cover and title, downloads the report file when the button is tapped, then
 * opens it in PDFViewActivity. initViews reads the url, report id, reply state, title and cover
 * image from the launching intent. onClick starts FileDownloader and sets the shared downloading
 * flag, which onKeyDown and onActionbarLeftClick check to choose between closing at once and
 * asking before cancelling. Progress and cancel callbacks post to the handler, which updates the
 * views; on success the activity passes url, report id and reply state on to the viewer and
 * closes.
 */
package com.tallario._activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallario.R;
import com.tallario.common.AppConstants;
import com.tallario.common.DensityUtil;
import com.tallario.common.Logger2;
import com.tallario.download.FileDownloader;

public class ZhiKuDownLoadActivity extends BaseActionBarActivity implements View.OnClickListener{
	private final String tag="ZhiKuDownLoadActivity";
	TextView titleText,progressText,remainText;
	View downloadButton;
	ImageView coverImage;
	String url;
	private boolean downloading=false;
	private int replyState;
	private String reportId;
	private int resetMessageCode=5;
	/**
	 * View updates from the download callbacks run here, on the thread that constructed the
	 * activity: what 1 carries a percentage, what 0 signals a cancel, and resetMessageCode clears
	 * pendingCount.
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
			if(msg.what==resetMessageCode)
				pendingCount=0;
			else if(msg.what==1)
			{
				// obj holds the int from onProgress boxed as an Integer, so the cast holds;
				// progress 37 is shown as "37%".
				Integer progress=(Integer) msg.obj;
				progressText.setText(progress+"%");
			}
			else if(msg.what==0)
			{
				progressText.setVisibility(View.GONE);
				remainText.setText(R.string.str_zhiku_download);
				downloadButton.setBackgroundResource(R.drawable.btn_send_pic);
				// After the idle look is restored the screen closes, so a cancelled download
				// always leaves this activity.
				finish();
			}
		}
	};
	/**
	 * Starts true and turns false when a download starts; isSlidingEnabled returns it, so
	 * swipe-to-exit is off during a download.
	 */
	private boolean canExit = true;
	private int pendingCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	@Override
	int getLayoutId()
	{
		return R.layout.activity_zhiku_download;
	}
	@Override
	protected void initViews()
	{
		super.initViews();
		Intent intent=getIntent();
		url=intent.getStringExtra("url");
		reportId=intent.getStringExtra("reportid");
		replyState=intent.getIntExtra("replystate",0);
		String title=intent.getStringExtra("title");
		// Without a url or title, setup stops before any view is bound or listener set, so no
		// download can be started.
		if(url == null || title == null)
			return;
		String titleImg=intent.getStringExtra("titleImg");
		initActionBar();
		coverImage=(ImageView) findViewById(R.id.iv_zhiku_download_cover);
		titleText=(TextView) findViewById(R.id.tv_zhiku_download_title);
		titleText.setText(title);

		// Cover width is a fixed fraction of screenWidth, and integer division runs first: screenWidth
		// 1080 gives 1080/15=72, times 6 = 432 wide, and 432*57/40 = 615 high. Any screenWidth below
		// 15 gives a zero-size cover.
		int picW=AppConstants.screenWidth/15*6;
		int picH=picW*57/40;
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(picW,picH);
		params.setMargins(0,DensityUtil.dip2px(this,12.0F),0,0);
		params.gravity=Gravity.CENTER;
		Logger2.logInfo(tag,"initFragment url="+url+" picWidth="+picW+" picHeight="+picH);
		coverImage.setLayoutParams(params);

		progressText=(TextView) findViewById(R.id.tv_zhiku_download_progress);
		remainText=(TextView) findViewById(R.id.tv_zhiku_download_rem);
		downloadButton=findViewById(R.id.btn_zhiku_download);
		downloadButton.setOnClickListener(this);

		// The cover image loads through the inherited imageLoader with columnOptions, into the
		// view sized above.
		imageLoader.displayImage(titleImg,coverImage,columnOptions);
	}
	private void initActionBar()
	{
		setActionbarLeftDrawable(R.drawable.ico50_arrow);
		// -1 is the ARGB int 0xFFFFFFFF, so the title is white.
		setActionbarTitleColor(-1);
	}
	@Override
	protected boolean isSlidingEnabled(){
		return canExit;
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		boolean handled=false;
		Logger2.logInfo(tag,"onKeyDown()1");
		// Back during a download goes to the same confirmation as the action bar arrow and is
		// consumed; otherwise the default back handling runs.
		if(keyCode==KeyEvent.KEYCODE_BACK&&downloading)
		{
			onActionbarLeftClick(null);
			return true;
		}
		else
			handled=super.onKeyDown(keyCode,event);
		return handled;
	}
	@Override
	protected void onActionbarLeftClick(View view)
	{
		Logger2.logInfo(tag,"onActionbarLeftClick()");
		if(!downloading)
			finish();
		else
		{
			Logger2.logInfo(tag,"onKeyDown()2");
			// Confirming only cancels the download; the screen closes later, when onCancel posts
			// message 0 to the handler.
			showConfirmDialog("报告正在下载中,您确定取消下载退出么？","退出","取消",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which)
				{
					FileDownloader.getInstance().cancel();
				}
			},null);
		}
	}
	@Override
	public void onClick(View v)
	{
		// The flag makes taps during a running download do nothing, so only one download is
		// started at a time.
		if(!downloading)
		{
			Logger2.logInfo(tag,"isDownloading");
			canExit=false;
			downloading=true;
			downloadButton.setBackgroundResource(R.drawable.background_sourcedialog);
			progressText.setVisibility(View.VISIBLE);
			remainText.setText("...下载中");
			remainText.setTextColor(getResources().getColor(R.color.base_item_sub_title_color));
			FileDownloader.getInstance().download(url,AppConstants.downloadDir,new FileDownloader.DownloadListener2(){
				@Override
				public void onSuccess()
				{
					Logger2.logInfo(tag,"isDownloading 下载完成");
					// The viewer gets the same url, reply state and report id this activity
					// received.
					Intent intent=new Intent(ZhiKuDownLoadActivity.this,PDFViewActivity.class);
					intent.putExtra("replystate",replyState);
					intent.putExtra("reportid",reportId);
					intent.putExtra("url",url);
					startActivity(intent);
					finish();
				}
				@Override
				public void onFailure2()
				{
					Logger2.logInfo(tag,"isDownloading 下载失败");
					// Clearing the flag lets the button start a new download and lets back close
					// the screen without the prompt.
					downloading=false;
				}
				@Override
				public void onProgress(int progress)
				{
					// Progress is passed to the handler as a message, not set on progressText
					// here.
					Message msg=new Message();
					msg.obj=progress;
					msg.what=1;
					handler.sendMessage(msg);
				}
				@Override
				public void onCancel(){
					downloading=false;
					handler.sendEmptyMessage(0);
				}
			});
		}
	}
}
