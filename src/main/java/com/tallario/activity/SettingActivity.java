/*
 * Backs the settings screen, where each row opens a screen, starts a share or runs a task. The
 * push switch keeps its state in the application and applies it to the push agent. The cache size
 * is measured on a worker thread, and clearing the cache runs on another. Both threads report
 * through the single main-thread handler, and they share the cacheSize field, which the size
 * measurement writes and the clear thread reads. The version check fetches JSON, compares its
 * version number with the installed versionCode and may offer a download.
 */
package com.tallario.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallario.R;
import com.tallario._activity.WebActivity;
import com.tallario.bean.VersionBean;
import com.tallario.utils.Constants;
import com.tallario.common.Logger2;
import com.tallario.utils.FileUtils;
import com.tallario.utils.FileUtil;
import com.tallario.utils.NanduClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * @fileName SettingActivity.java
 * @package com.tallario.activity
 * @description 设置属性类
 */
public class SettingActivity extends BaseActivity {

	private final String TAG = "SettingActivity";

	/**
	 * Obtained in onCreate; applyPushState switches it on or off.
	 */
	private PushAgent pushAgent;
	private boolean pushEnabled;
	RelativeLayout pushRow;
	RelativeLayout clearRow;
	RelativeLayout scoreRow;
	RelativeLayout recommendRow;
	RelativeLayout aboutRow;
	RelativeLayout checkVersionRow;
	RelativeLayout qrcodeRow;
	RelativeLayout feedbackRow;
	RelativeLayout copyrightRow;
	ImageView pushSwitch;
	TextView cacheSizeText;
	/**
	 * Written by the size-measuring thread, read by ClearCacheThread and zeroed by the handler
	 * after a successful clear; it stays 0 until the first measurement finishes.
	 */
	private long cacheSize; // 缓存数据
	private Context context;

	@Override
	int getLayoutId() {
		return R.layout.activity_setting_old;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.activity_setting_actionbar_title);
		pushAgent = PushAgent.getInstance(this);
		context = this;
		MobclickAgent.openActivityDurationTrack(true);
	}

	@Override
	public void initViews() {
		super.initViews();
		pushRow = findRelativeLayout(R.id.rl_activity_setting_push);
		clearRow = findRelativeLayout(R.id.rl_activity_setting_clear);
		scoreRow = findRelativeLayout(R.id.rl_activity_setting_score);
		recommendRow = findRelativeLayout(R.id.rl_activity_setting_recommand);
		aboutRow = findRelativeLayout(R.id.rl_activity_setting_about);
		pushSwitch = (ImageView) findViewById(R.id.switch_activity_setting_push);
		checkVersionRow = findRelativeLayout(R.id.rl_activity_setting_chekc_version);
		qrcodeRow = findRelativeLayout(R.id.rl_activity_setting_qrcode);
		copyrightRow = findRelativeLayout(R.id.rl_activity_setting_copyright);

		// The initial state comes from the application's stored setting, so the icon matches the
		// saved choice each time the screen opens.
		pushEnabled = getNanduApplication().isArticlePushEnabled();
		updatePushSwitch(pushEnabled);
		pushSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order of steps: flip the flag in memory, redraw the icon, persist the new value,
				// then apply it to the push agent, so the stored setting and the agent follow
				// every tap.
				pushEnabled = !pushEnabled;
				updatePushSwitch(pushEnabled);
				getNanduApplication().setArticlePushEnabled(pushEnabled);
				applyPushState(pushEnabled);
			}
		});

		cacheSizeText = findTextView(R.id.tv_acitivity_setting_clear_cache);
		// Starts the background measurement; the label fills in when the worker posts its result.
		refreshCacheSize();

		clearRow.setOnClickListener(rowClickListener);
		scoreRow.setOnClickListener(rowClickListener);
		recommendRow.setOnClickListener(rowClickListener);
		aboutRow.setOnClickListener(rowClickListener);
		checkVersionRow.setOnClickListener(rowClickListener);
		qrcodeRow.setOnClickListener(rowClickListener);
		copyrightRow.setOnClickListener(rowClickListener);
		setLeftIcon(R.drawable.icon50_back);
		setRightIcon(-1);
	}

	/**
	 * 更新推送开关状态
	 * 
	 * @param pushEnabled
	 */
	private void updatePushSwitch(boolean pushEnabled) {
		// The icon is the switch's only visible state: switch_on when true, switch_off when false.
		if (pushEnabled) {
			pushSwitch.setImageResource(R.drawable.switch_on);
		} else {
			pushSwitch.setImageResource(R.drawable.switch_off);
		}
	}

	/**
	 * 更新推送服务状态
	 * 
	 * @param pushEnabled
	 */
	private void applyPushState(boolean pushEnabled) {
		// The registration id is fetched only for the log line. The outcome depends only on the
		// flag: enable() when true, disable() when false.
		String token = UmengRegistrar.getRegistrationId(SettingActivity.this);
		Log.i(TAG, "switch Push:" + String.format("enabled:%s  isRegistered:%s", pushAgent.isEnabled(), pushAgent.isRegistered() + " token:" + token));
		if (pushEnabled) {
			if (pushAgent.isEnabled()) {
			} else {
				if (UmengRegistrar.isRegistered(SettingActivity.this)) {
				} else {
				}
			}
			pushAgent.enable();
		} else {
			pushAgent.disable();
		}
	}

	@Override
	protected void onBackClick(View v) {
		super.onBackClick(v);
		finish();
	}

	// 刷新缓存大小
	private void refreshCacheSize() {
		calculateCacheSize();
	}

	/** 版权相关 */
	private void openCopyright() {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", "http://corp.newsapp.example/mobile/bq/");
		intent.putExtra(Constants.EXTRA_KEY_COPYRIGHT, true);
		startActivity(intent);
	}

	// 打开意见反馈界面
	private void openFeedback() {
		startActivity(new Intent(this, CommentsFeedbackActivity.class));
	}

	boolean checkingVersion = false;

	// 检查版本更新
	private void checkVersion() {

		// Set before the request and cleared in both callbacks, so taps made while a check is
		// pending do nothing.
		if (checkingVersion) {
			return;
		}
		checkingVersion = true;
		showLoadingDialog(R.string.str_checking_versiong);
		NanduClient.get("https://app.newsapp.example/api/home/version", null, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// While the activity is finishing, nothing is touched, including the guard.
				if (!isFinishing()) {
					dismissLoadingDialog();
					showToast(R.string.network_error);
					checkingVersion = false;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (!isFinishing()) {
					dismissLoadingDialog();
					checkingVersion = false;
					String versionJson = null;
					try {
						// The body is decoded as UTF-8. If decoding fails or the body is empty,
						// the check ends without any message.
						versionJson = new String(responseBody, "utf-8");
					} catch (Exception e) {
					}
					if (versionJson != null && versionJson.length() > 0) {
						handleVersionJson(versionJson);
					}
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		/** 友盟分析代码 */
		MobclickAgent.onPageStart("SettingActivity");
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		/** 友盟分析代码 */
		MobclickAgent.onPageEnd("SettingActivity");
		MobclickAgent.onPause(context);
	}

	private void handleVersionJson(String versionJson) {

		Logger2.logInfo(TAG, "versionJson = " + versionJson);
		// If the JSON cannot be parsed into a bean, nothing is shown.
		VersionBean vb = VersionBean.getBean(versionJson);

		if (vb != null) {
			try {
				PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
				int curVersion = pi.versionCode;
				// For example, a server versionInt of 42 against an installed versionCode of 41
				// opens the update dialog, while 41 against 41 shows the already-latest toast.
				if (vb.versionInt > curVersion) {
					// Each "|" in the description becomes a line break, so "fix a|add b" is shown
					// on two lines.
					showUpdateDialog(vb.desc.replace("|", "\n"), vb.url);
				} else {
					showToast(R.string.str_version_new);
				}
			} catch (Exception e) {
				// Exceptions from the package lookup, or from a null description, are printed and
				// swallowed, so no dialog or toast appears.
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Drops toasts and label updates still queued on the handler so they do not run after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void showUpdateDialog(String desc, final String url) {

		// The dialog is not cancelable, so the user must tap download or cancel; cancel only
		// closes it.
		new AlertDialog.Builder(SettingActivity.this)
		.setTitle("发现新版本").setMessage(desc).setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openDownloadUrl(url);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setCancelable(false).show();

	}

	private void openDownloadUrl(String url) {
		// Hands the server's URL to whatever app handles ACTION_VIEW for it.
		startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
	}

	/**
	 * Result codes, sent as Message.what to resultHandler: 1 means deleted, 0 means deletion
	 * failed, and -1 means there was nothing to delete.
	 */
	private class ClearCacheThread extends Thread {
		private Handler resultHandler;

		public ClearCacheThread(Handler resultHandler) {
			this.resultHandler = resultHandler;
		}

		@Override
		public void run() {
			int result;
			// Uses the last measured size; before the first measurement finishes, cacheSize is
			// still 0 and the result is -1.
			if (cacheSize > 0) {
				if (FileUtils.deleteCache(getApplicationContext())) {
					result = 1;
				} else {
					result = 0;
				}
			} else {
				result = -1;
			}
			Message msg = new Message();
			msg.what = result;
			resultHandler.sendMessage(msg);
		}
	}

	/**
	 * Created while the activity is constructed, so its messages and posted runnables run on that
	 * thread; the worker threads use it to reach the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				showToast(R.string.activity_no_cached);
				break;
			case 0:
				showToast(R.string.activity_bad_delete);
				break;
			case 1:
				showToast(R.string.activity_good_delete);
				// After a successful clear, the size and label are set to zero directly rather
				// than measured again.
				cacheSize = 0L;
				cacheSizeText.setText("0.00M");
				break;
			}
		}
	};

	private class CacheSizeThread extends Thread {
		@Override
		public void run() {
			cacheSize = FileUtils.getCacheFileSize(getApplicationContext());
			final String desc = FileUtils.formetFileSize(cacheSize);
			handler.post(new Runnable() {
				@Override
				public void run() {
					cacheSizeText.setText(desc);
				}
			});
		}
	}

	public IUmengRegisterCallback registerCallback = new IUmengRegisterCallback() {
		@Override
		public void onRegistered(String s) {
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	};

	/**
	 * One listener serves all rows and dispatches on the view id; ids without a case are ignored.
	 */
	View.OnClickListener rowClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_activity_setting_score:
				rateApp();
				break;
			case R.id.rl_activity_setting_clear:
				clearCache();
				break;
			case R.id.rl_activity_setting_recommand:
				shareApp();
				break;
			case R.id.rl_activity_setting_about:
				openAbout();
				break;
			case R.id.rl_activity_setting_chekc_version:
				checkVersion();
				break;
			case R.id.rl_activity_setting_qrcode:
				showQrcode();
				break;
			case R.id.rl_activity_setting_copyright:
				openCopyright();
				break;
			}
		}

	};

	/**
	 * WEIXIN_FAVORITE gets the collect wording and every other platform gets the share wording.
	 * onResult compares the enum's name string, while onError and onCancel compare the enum
	 * itself.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Logger2.logInfo("NewsPagerActivity", "platform:" + platform);

			if (platform.name().equals("WEIXIN_FAVORITE")) {
				Toast.makeText(SettingActivity.this.context, " 收藏成功啦", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SettingActivity.this.context, " 分享成功啦", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {

			if (platform == SHARE_MEDIA.WEIXIN_FAVORITE) {
				Toast.makeText(SettingActivity.this.context, "收藏失败啦", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SettingActivity.this.context, "分享失败啦", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			if (platform == SHARE_MEDIA.WEIXIN_FAVORITE) {
				Toast.makeText(SettingActivity.this.context, "收藏取消了", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SettingActivity.this.context, "分享取消了", Toast.LENGTH_SHORT).show();
			}
		}

	};

	// 清除缓存
	private void clearCache() {
		new ClearCacheThread(handler).start();

	}

	private void showQrcode() {
		Intent intent = new Intent(this, AboutActivity.class);
		intent.putExtra("qrcode", true);
		startActivity(intent);
	}

	// 打开关于界面
	private void openAbout() {
		startActivity(new Intent(this, AboutActivity.class));
	}

	// 分享app
	private void shareApp() {
		String title = getString(R.string.str_share_app_title);
		String content = getString(R.string.str_share_app_content);
		// A dialog with the sharing-in-progress text is built and handed to the share library
		// through the static Config.dialog before the panel opens.
		Dialog dialog = new Dialog(this, R.style.dialog);
		View share_dialog = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		TextView dialog_msg = (TextView) share_dialog.findViewById(R.id.msgTextView);
		dialog_msg.setText(R.string.str_dialog_share_ing);
		dialog.setContentView(share_dialog);
		Config.dialog = dialog;

		// The panel lists six platforms. The title and text come from resources, the target link
		// and logo image are fixed, and results go to shareListener.
		new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).withTitle(title)
				.withText(content).withTargetUrl("http://corp.newsapp.example/mobile/").withMedia(new UMImage(this, "http://corp.newsapp.example/mobile/images/app_logo.png")).setCallback(shareListener).open();
	}

	// 给应用评分
	private void rateApp() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent in = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(in);
		} catch (ActivityNotFoundException e) {
			showToast(R.string.activity_not_found);
		}
	}

	public void calculateCacheSize() {
		// Measures on a new thread, stores the size in cacheSize, and posts the formatted text to
		// the handler so the TextView is set on its thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				cacheSize = FileUtils.getCacheFileSize(getApplicationContext());
				final String desc = FileUtils.formetFileSize(cacheSize);
				handler.post(new Runnable() {
					@Override
					public void run() {
						cacheSizeText.setText(desc);
					}
				});
			}
		}).start();
	}
}
