/*
 * Builds the settings screen: initView binds each row to one shared click listener that dispatches
 * by view id to actions that open other screens, share the app, open the market, check for updates
 * or clear the cache. The push switch flips a flag, saves it through the application object and
 * starts or stops PushService with topics built from the device's Android ID. The cache size is
 * measured on a background thread and posted to the main-thread handler. Clearing runs on
 * ClearCacheThread, which reports a status of -1, 0 or 1 to that same handler.
 */
package com.tallario;

import com.tallario._activity.WebActivity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallario.bean.VersionBean;
import com.tallario.push.PushService;
import com.tallario.utils.Constants;
import com.tallario.utils.FileUtils;
import com.tallario.utils.FileUtil;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;

import java.util.HashMap;

import cz.msebera.android.httpclient.Header;

public class SettingActivity extends BaseActionBarActivity{

	/**
	 * Shows the formatted cache size; it is only written from runnables or messages run by
	 * handler, never from the worker threads directly.
	 */
	TextView cacheSizeTextView;
	RelativeLayout rlPush;
	RelativeLayout rlClearCache;
	RelativeLayout rlScore;
	RelativeLayout rlRecommand;
	RelativeLayout rlAbout;
	RelativeLayout rlCheck;
	RelativeLayout rlQrcode;
	RelativeLayout rlCommentsFeedback;
	RelativeLayout rlCopyRight;
	
	ImageView iv_switch_push;
	/**
	 * Mirrors the current push setting; it is seeded from the application in initView and inverted
	 * on every tap of the switch image.
	 */
	private boolean flag_push_switch;
	
	/**
	 * Shared by all rows except rlPush, which gets no listener here; push is toggled through the
	 * switch image instead.
	 */
	OnClickListener onRLClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_activity_setting_clear:
				clearCache();
				break;
			case R.id.rl_activity_setting_score:
				score();
				break;
			case R.id.rl_activity_setting_recommand:
				recommand();
				break;
			case R.id.rl_activity_setting_comments_feedback:
				commentsFeedback();
				break;
			case R.id.rl_activity_setting_qrcode:
				qrcode();
				break;
			case R.id.rl_activity_setting_chekc_version:
				checkVersion();
				break;
			case R.id.rl_activity_setting_copyright:
				copyright();
				break;
			case R.id.rl_activity_setting_about:
				about();
				break;
			default:
				break;
			}
		}
	};

	@Override
	int getLayoutId() {
		// The layout must contain every id looked up in initView, or the matching field stays null
		// and the later setOnClickListener call fails.
		return R.layout.activity_setting_old;
	} 

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionbarTitle(R.string.activity_setting_actionbar_title);
	}
	
	@Override
	public void initView() {
		super.initView();
		rlPush=findRelativeLayoutById(R.id.rl_activity_setting_push);
		rlClearCache = findRelativeLayoutById(R.id.rl_activity_setting_clear);
		rlScore=findRelativeLayoutById(R.id.rl_activity_setting_score);
		rlRecommand=findRelativeLayoutById(R.id.rl_activity_setting_recommand);
		rlAbout=findRelativeLayoutById(R.id.rl_activity_setting_about);
		iv_switch_push = (ImageView) findViewById(R.id.switch_activity_setting_push);
			
		rlCheck=findRelativeLayoutById(R.id.rl_activity_setting_chekc_version);
		rlQrcode=findRelativeLayoutById(R.id.rl_activity_setting_qrcode);
		rlCommentsFeedback=findRelativeLayoutById(R.id.rl_activity_setting_comments_feedback);
		rlCopyRight=findRelativeLayoutById(R.id.rl_activity_setting_copyright);
		
		// The stored state is read before the listener is attached, so the image matches the saved
		// setting on first display.
		flag_push_switch = getNanduApplication().isArticlePushEnabled();
		setSwitchPushStatus(flag_push_switch);
		iv_switch_push.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Order matters: flip the flag, redraw the image, persist the new value, then
				// start or stop the service to match it.
				flag_push_switch = !flag_push_switch;
				setSwitchPushStatus(flag_push_switch);
				getNanduApplication().setArticlePushEnabled(flag_push_switch);
				pushService(flag_push_switch);
			}
		});
		cacheSizeTextView = findTextViewById(R.id.tv_acitivity_setting_clear_cache);
		displayCacheSize();
		
		rlClearCache.setOnClickListener(onRLClickListener);
		rlScore.setOnClickListener(onRLClickListener);
		rlRecommand.setOnClickListener(onRLClickListener);
		rlAbout.setOnClickListener(onRLClickListener);
		
		rlCheck.setOnClickListener(onRLClickListener);
		rlQrcode.setOnClickListener(onRLClickListener);
		rlCommentsFeedback.setOnClickListener(onRLClickListener);
		rlCopyRight.setOnClickListener(onRLClickListener);
		
		setActionbarLeftDrawable(R.drawable.icon_back);
	}
	//开关on和off
	private void setSwitchPushStatus(boolean isOn) {
		
		if (isOn) {
			iv_switch_push.setImageResource(R.drawable.switch_on);
		}else {
			iv_switch_push.setImageResource(R.drawable.switch_off);
		}
	}
	
	//应用push，关闭或打开
	private void pushService(boolean acceptArticlePush) {
		if (acceptArticlePush) {
			String mDeviceID;
			// The topic id is the ANDROID_ID with a prefix, e.g. an ID of "abc" gives "nandu_abc".
			mDeviceID = "nandu_" + Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			
			PreferenceUtils.putString(getApplicationContext(), "deviceID", mDeviceID);

			// The static topics are assigned before actionStart is called: a wildcard topic for
			// all devices plus one for this device.
			PushService.topics = new String[] { "nandu/all/#", "nandu/" + mDeviceID };
			PushService.actionStart(SettingActivity.this);
		}
		else {
			PushService.actionStop(SettingActivity.this);

		}
	}


	@Override
	protected void onAcionbarLeftClick(View v) {
		super.onAcionbarLeftClick(v);
		// The back arrow simply closes the screen.
		finish();
	}

	private void displayCacheSize() {
		// Returns at once; the text view is filled later, when the background measurement posts
		// its result.
		setSize();
	}

	private void copyright() {
		Intent intent = new Intent(SettingActivity.this, WebActivity.class);
		intent.putExtra("url", "http://corp.newsapp.example/app/bq/");
		intent.putExtra(Constants.EXTRA_KEY_COPYRIGHT, true);
		startActivity(intent);
	}

	private void commentsFeedback() {
		Intent intent = new Intent(SettingActivity.this, CommentsFeedbackActivity.class);
		startActivity(intent);
	}

	/**
	 * Blocks repeat taps while a request is in flight; both callbacks reset it once they run past
	 * the finishing check.
	 */
	boolean isChecking = false;
	private void checkVersion() {
		if (!isChecking) {
			isChecking = true;
			showProgressDialog(R.string.str_checking_versiong);
			NanduClient.post("https://api.newsapp.example/api/home/version", null, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// A finishing activity must not touch its dialog or views, so the callback
					// returns right away.
					if (isFinishing()) {
						return;
					}
					closeProgressDialog();
					isChecking = false;
					String response = null;
					try {
						// If decoding fails, response stays null and nothing is shown, although
						// the progress dialog is already closed.
						response = new String(responseBody, "utf-8");
					} catch (Exception e) {
						
					}
					if (response != null && response.length() > 0) {
						showVersionInfo(response);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if (isFinishing()) {
						return;
					}

					closeProgressDialog();
					showToast(R.string.network_error);
					isChecking = false;
				}
				
			});
		}
	}

	private void showVersionInfo(String versionJson) {
		Logger2.logInfo("SettingActivity", "versionJson = " + versionJson);
		// A null bean from the parser means nothing is shown at all.
		VersionBean bean = VersionBean.getBean(versionJson);
		if (bean != null) {
			try {
				int oldVersionCode = this.getPackageManager()
						.getPackageInfo(this.getPackageName(), 0).versionCode;
				int newVersionCode = bean.versionInt;
				// Only a strictly higher code offers the update: installed 12 against server 13
				// shows the dialog, while server 12 shows the up-to-date toast.
				if (newVersionCode > oldVersionCode) {
					// The server separates lines with "|", so "a|b" is shown on two lines.
					String versionDesc = bean.desc.replace("|", "\n");
					final String apkDownloadUrl = bean.url;
					showNewVersionInfo(versionDesc, apkDownloadUrl);
				} else {
					showToast(R.string.str_version_new);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showNewVersionInfo(String versionDescription, final String downloadUrl) {
		// The dialog cannot be cancelled, so the user must pick a button; the negative button does
		// nothing except dismiss it.
		new AlertDialog.Builder(this).setTitle("发现新版本").setMessage(versionDescription)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadAPK(downloadUrl);
					}
				}).setNegativeButton("取消",

				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setCancelable(false).show();
	}

	private void downloadAPK(String url) {
		 // The download is handed to whichever app handles a VIEW intent for that URL.
		 Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		 startActivity(intent);
	}

	private void clearCache() {
		// The handler is passed in so the result comes back on the main thread.
		new ClearCacheThread(handler).start();
	}

	private void qrcode() {
		Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
		// This is the same screen as about(), but with the extra set to true.
		intent.putExtra("qrcode", true);
		startActivity(intent);
	}

	private void about() {
		Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
		startActivity(intent);
	}

	private void recommand() {
		String title = getString(R.string.str_share_app_title);
		String titleUrl = "http://corp.newsapp.example/app/";
		String shareContent = getString(R.string.str_share_app_content);

		// The share SDK is initialised each time, before the share panel is built.
		ShareSDK.initSDK(this);

		OnekeyShare oks = new OnekeyShare();
		oks.setAddress("");
		oks.setTitle(title);
		oks.setTitleUrl(titleUrl);
		oks.setText(shareContent);
		oks.setImageUrl("http://api.newsapp.example/static/images/Icon-200.png");
		oks.setUrl(titleUrl);

		// The share outcome is ignored; all three callbacks are empty.
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {

			}

			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {

			}

			@Override
			public void onCancel(Platform arg0, int arg1) {

			}
		});

		oks.show(this);
	}

	private void score() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			showToast(R.string.activity_not_found);
		}
	}

	/**
	 * Written by the measuring threads, read by ClearCacheThread to decide whether anything needs
	 * deleting, and zeroed after a successful clear.
	 */
	private long cacheSize;
	
	// 在后台计算历史缓存大小并显示
	public void setSize() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// This measures the history size through FileUtil, not the cache-directory size
				// used by GetCacheFileSizeThread.
				cacheSize = FileUtil.getHistorySize();
				String sizeFormat = FileUtils.formetFileSize(cacheSize);
				final String sizeStr = sizeFormat ;
				// The view is updated through the handler because Android views may only be
				// changed on the main thread.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						cacheSizeTextView.setText(sizeStr);
					}
				});
			}
		}).start();
	}
	
	/**
	 * A Handler built without a Looper binds to the creating thread's looper, which is the main
	 * thread here because field initialisers run during activity construction.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				showToast("已无缓存数据");
				break;
			case 0:
				showToast("删除失败");
				break;
			case 1:
				showToast("删除成功");
				cacheSize = 0;
				// The label is set to a fixed zero string rather than being measured again.
				cacheSizeTextView.setText("0.00M");
				break;
			default:
				break;
			}
		}
	};
	

	private class ClearCacheThread extends Thread {
		private Handler mHandler;
		public ClearCacheThread(Handler handler) {
			mHandler = handler;
		}

		@Override
		public void run() {
			// The status starts as success; it becomes -1 when cacheSize is 0, which includes taps
			// made before the size thread has stored a value.
			int status = 1;
			if (cacheSize > 0) {
				boolean clean = FileUtil.clearHistory();
				if (!clean) {
					status = 0;
				}
			} else {
				status = -1;
			}
			Message msg = new Message();
			// The message's what field carries the status that handleMessage switches on.
			msg.what = status;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Measures the app's cache files through FileUtils and shows the result the same way setSize
	 * does.
	 */
	private class GetCacheFileSizeThread extends Thread {

		@Override
		public void run() {
			cacheSize = FileUtils.getCacheFileSize(SettingActivity.this.getApplicationContext());
			final String sizeStr = FileUtils.formetFileSize(cacheSize);

			handler.post(new Runnable() {
				
				@Override
				public void run() {
					cacheSizeTextView.setText(sizeStr);
				}
			});
		}

	}
}
