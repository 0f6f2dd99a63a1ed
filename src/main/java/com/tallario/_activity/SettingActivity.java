/*
 * Runs the settings screen. It shows and toggles the article-push and auto-download flags kept by
 * the application object, computes and clears cached data on background threads, checks the server
 * for a newer build and offers a download, and opens the store, share board, about, feedback and
 * web pages. Push changes go either to HMSAgent or to Umeng's PushAgent, depending on the device.
 * Results from worker threads reach the views only through uiHandler. Boolean guard fields stop
 * duplicate version or push-status requests, and cacheSize is shared by the size thread, the
 * clearing thread and the handler.
 */
package com.tallario._activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.tallario.R;
import com.tallario.bean.VersionBean;
import com.tallario.common.AppConstants;
import com.tallario.common.ImageCacheManager;
import com.tallario.common.Logger2;
import com.tallario.common.Md5Util;
import com.tallario.common.StringUtils;
import com.tallario.common.ShareHelper;
import com.tallario.utils.FileUtil;
import com.tallario.utils.FileUtils;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.message.IUmengCallback;
import com.umeng.message.MessageSharedPrefs;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import cz.msebera.android.httpclient.Header;

public class SettingActivity extends BaseActionBarActivity {

	LinearLayout pushRow;
	LinearLayout autoDownloadRow;
	LinearLayout clearRow;
	LinearLayout scoreRow;
	LinearLayout feedbackRow;
	LinearLayout recommendRow;
	LinearLayout aboutRow;

	LinearLayout copyrightRow;
	LinearLayout qrcodeRow;

	TextView cacheSizeText;
	TextView versionText;
	TextView agreementLink;
	ImageView pushSwitch;
	ImageView autoDownloadSwitch;

	/**
	 * Total bytes of history, web cache and image cache. The size-calculation thread writes it,
	 * ClearCacheThread reads it to decide whether anything needs clearing, and uiHandler resets it
	 * to 0 after a full clear.
	 */
	private long cacheSize;
	/**
	 * Mirrors the stored article-push flag; the push switch flips it, then saves it and hands it
	 * to setPushEnabled.
	 */
	private boolean pushEnabled;
	/**
	 * Set while a version request is in flight, so repeated taps send only one request; both
	 * response callbacks clear it.
	 */
	boolean checkingVersion;
	LinearLayout checkVersionRow;

	private PushAgent pushAgent;
	/**
	 * True from the moment postPushStatus sends its request until a response arrives. While it is
	 * set, setPushEnabled does nothing at all, so a quick second tap changes the icon and the
	 * saved flag but not the push service.
	 */
	private boolean postingPushStatus;

	private boolean autoDownloadEnabled;

	private final String TAG = "SettingActivity";


	@Override
	int getLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept so that setPushEnabled can turn the Umeng channel on or off for devices that do not
		// take the HMS path.
		pushAgent = PushAgent.getInstance(this);
	}

	@Override
	public void initViews() {
		super.initViews();
		setTitleText(R.string.activity_setting_actionbar_title);
		setActionbarTitleColor(R.color.actionbar_bg2);
		setActionbarBackground(R.color.actionbar_bg3);
		setActionbarLeftDrawable(R.drawable.ico50_arrow);

		agreementLink = (TextView) findViewById(R.id.tv_activity_reg_title);
		versionText = (TextView) findViewById(R.id.tv_activity_setting_chekc_version);
		pushRow = (LinearLayout) findViewById(R.id.rl_activity_setting_push);
		autoDownloadRow = (LinearLayout) findViewById(R.id.rl_activity_setting_auto_download);
		clearRow = (LinearLayout) findViewById(R.id.rl_activity_setting_clear);
		scoreRow = (LinearLayout) findViewById(R.id.rl_activity_setting_score);
		recommendRow = (LinearLayout) findViewById(R.id.rl_activity_setting_recommand);
		aboutRow = (LinearLayout) findViewById(R.id.rl_activity_setting_about);

		pushSwitch = (ImageView) findViewById(R.id.switch_activity_setting_push);
		autoDownloadSwitch = (ImageView) findViewById(R.id.switch_activity_setting_auto_download);
		checkVersionRow = (LinearLayout) findViewById(R.id.rl_activity_setting_chekc_version);
		qrcodeRow = (LinearLayout) findViewById(R.id.rl_activity_setting_qrcode);
		copyrightRow = (LinearLayout) findViewById(R.id.rl_activity_setting_copyright);
		feedbackRow = (LinearLayout) findViewById(R.id.rl_activity_setting_feedback);

		versionText.setText(AppConstants.versionName);

		// Switch icons start from the values saved in the application object, not from the state
		// reported by any push SDK.
		pushEnabled = getNanduApplication().isArticlePushEnabled();

		setPushSwitchImage(pushEnabled);

		autoDownloadEnabled = getNanduApplication().isAutoDownload();
		setAutoDownloadSwitchImage(autoDownloadEnabled);

		pushSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order is flip, redraw, persist, then update the push service. The service
				// step may be skipped by the postingPushStatus guard, but by then the saved flag
				// has already changed.
				pushEnabled = !pushEnabled;
				setPushSwitchImage(pushEnabled);
				getNanduApplication().setArticlePushEnabled(pushEnabled);
				setPushEnabled(pushEnabled);
			}
		});

		autoDownloadSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Auto-download only changes the stored preference; no service call follows.
				autoDownloadEnabled = !autoDownloadEnabled;
				setAutoDownloadSwitchImage(autoDownloadEnabled);
				getNanduApplication().setAutoDownload(autoDownloadEnabled);
			}
		});

		cacheSizeText = (TextView) findViewById(R.id.tv_acitivity_setting_clear_cache);

		// The size is computed on a background thread, so the label is filled in later through
		// uiHandler.
		refreshCacheSize();

		clearRow.setOnClickListener(clickListener);
		scoreRow.setOnClickListener(clickListener);
		recommendRow.setOnClickListener(clickListener);
		aboutRow.setOnClickListener(clickListener);
		checkVersionRow.setOnClickListener(clickListener);
		qrcodeRow.setOnClickListener(clickListener);
		copyrightRow.setOnClickListener(clickListener);
		feedbackRow.setOnClickListener(clickListener);
		agreementLink.setOnClickListener(clickListener);
	}

	private void setPushSwitchImage(boolean pushEnabled) {
		if (pushEnabled) {
			pushSwitch.setImageResource(R.drawable.switch_on);
		} else {
			pushSwitch.setImageResource(R.drawable.switch_off);
		}
	}

	private void setAutoDownloadSwitchImage(boolean autoDownloadEnabled) {
		if (autoDownloadEnabled) {
			autoDownloadSwitch.setImageResource(R.drawable.switch_on);
		} else {
			autoDownloadSwitch.setImageResource(R.drawable.switch_off);
		}
	}

	private void setXiaomiPushEnabled(boolean enabled) {
		Logger2.logInfo(TAG, "acceptArticlePush = " + enabled + ":" +
				Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		if (enabled) {
			com.xiaomi.mipush.sdk.MiPushClient.resumePush(this, null);
		} else {
			MiPushClient.pausePush(this, null);
		}
	}

	/**
	 * Has two paths. Devices that Md5Util.isHuaweiPushDevice accepts go through HMSAgent and
	 * return early; all other devices toggle PushAgent. The whole body is skipped while
	 * postingPushStatus is set.
	 */
	private void setPushEnabled(boolean acceptArticlePush) {
		Logger2.logInfo(TAG, "acceptArticlePush = " + acceptArticlePush + ":" +
				Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

		if(!postingPushStatus) {
			if(Md5Util.isHuaweiPushDevice(this)) {
				// Both notification messages and normal messages follow the flag, and each result
				// code is only logged.
				HMSAgent.Push.enableReceiveNotifyMsg(acceptArticlePush, new EnableReceiveNotifyMsgHandler() {
					@Override
					public void onResult(int rst) {
						Logger2.logInfo(TAG, "startHuaWeiPushService enableReceiveNotifyMsg:end code=" + rst);
					}
				});

				HMSAgent.Push.enableReceiveNormalMsg(acceptArticlePush, new EnableReceiveNormalMsgHandler() {
					@Override
					public void onResult(int rst) {
						Logger2.logInfo(TAG, "startPushService stopHuaWeiPushService enableReceiveNormalMsg:end code=" + rst);
					}
				});

				// Without usable HMS push, the method stops after those two switches: no status is
				// posted and no token is touched.
				if (!Md5Util.isHuaweiPushAvailable(this)) {
					return;
				}

				final String huaweiPushId = PreferenceUtils.getString(context, "HUAWEI_PUSHID");
				// Tells the server the new state as "1" or "0", along with the stored token, which
				// may be empty.
				postPushStatus(huaweiPushId, acceptArticlePush ? "1" : "0");

				// Turning push off with a stored token deletes that token, and turning it on
				// connects and then requests a token. Turning it off with no stored token does
				// neither.
				if(!StringUtils.isEmpty(huaweiPushId) && !acceptArticlePush) {
					HMSAgent.Push.deleteToken(huaweiPushId, new DeleteTokenHandler() {
						@Override
						public void onResult(int rst) {
							Logger2.logInfo(TAG, "startPushService HuaWei deleteToken:end" + " code="
									+ rst + " huaweiPushId=" + huaweiPushId);
						}
					});
				} else if (acceptArticlePush) {
					HMSAgent.connect(this, new ConnectHandler() {
						@Override
						public void onConnect(int rst) {
							Logger2.logInfo(TAG, "HMS connect end:" + rst);
						}
					}); //先调用huawei连接方法
					HMSAgent.Push.getToken(new GetTokenHandler() {
						@Override
						public void onResult(int rst) {
							Logger2.logInfo(TAG, "get token: end" + " code=" + rst);
						}
					});
				}
				// Keeps HMS devices from also toggling the Umeng channel below.
				return;
			}

			if (acceptArticlePush) {
				// On success the SDK's own shared prefs are marked enabled and the application
				// flag is set again. Failures are only logged, so the flag the switch already
				// saved stays as it is.
				pushAgent.enable(new IUmengCallback() {

					@Override
					public void onSuccess() {
						MessageSharedPrefs msp = MessageSharedPrefs.getInstance(SettingActivity.this);
						msp.setIsEnabled(true);
						((NanDuApplication)getApplication()).setArticlePushEnabled(true);
					}

					@Override
					public void onFailure(String s, String s1) {
						Logger2.logInfo(TAG, "startPushService()--enable--onFailure:s=" + s + ", s1=" + s1);
					}
				});
			} else {
				pushAgent.disable(new IUmengCallback() {
					@Override
					public void onSuccess() {
						((NanDuApplication)getApplication()).setArticlePushEnabled(false);
					}

					@Override
					public void onFailure(String s, String s1) {
						Logger2.logInfo(TAG, "startPushService()--disable--onFailure:s=" + s + ", s1=" + s1);
					}
				});
			}
		}
	}

	/**
	 * One listener serves every row: the clicked view's id picks the action, and ids without a
	 * case are ignored.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_activity_setting_clear:
				clearCache();
				break;
			case R.id.rl_activity_setting_score:
				openMarket();
				break;
			case R.id.rl_activity_setting_recommand:
				shareApp();
				break;
			case R.id.rl_activity_setting_about:
				openAbout();
				break;
			case R.id.tv_activity_reg_title:
				openWebPage("http://corp.newsdaily.example/app/xy");
				break;
			case R.id.rl_activity_setting_qrcode:
				openQrCode();
				break;
			case R.id.rl_activity_setting_chekc_version:
				checkVersion();
				break;
			case R.id.rl_activity_setting_copyright:
				openCopyrightPage();
				break;
			case R.id.rl_activity_setting_feedback:
				openFeedback();
				break;
			default:
				break;
			}
		}
	};

	private void refreshCacheSize() {
		calculateCacheSize();
	}

	private void openWebPage(String url) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra(AppConstants.copyrightExtraKey, true);
		startActivity(intent);
	}

	private void openCopyrightPage() {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", "http://corp.newsdaily.example/app/bq");
		intent.putExtra(AppConstants.copyrightExtraKey, true);
		startActivity(intent);
	}

	private void openFeedback() {
		Intent intent = new Intent(this, CommentsFeedbackActivity.class);
		startActivity(intent);
	}

	/**
	 * Shows a progress dialog, posts with no parameters, and on success passes the decoded body to
	 * handleVersionJson.
	 */
	private void checkVersion() {
		if (!checkingVersion) {
			checkingVersion = true;
			showProgressDialog(R.string.str_checking_versiong);

			String url = "https://app.newsdaily.example/api/home/version";
			NanduClient.post(url, null, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int status, Header[] headers, byte[] arg1) {
					// Callbacks that arrive after the activity starts finishing do nothing, not
					// even resetting checkingVersion.
					if (!isFinishing()) {
						closeProgressDialog();
						checkingVersion = false;
						String versionJson = null;
						// A body that cannot be decoded leaves versionJson null, and an empty body
						// is skipped too, so in either case the dialog just closes without any
						// message.
						try {
							versionJson = new String(arg1, "utf-8");
						} catch (Exception e) {
						}
						if (versionJson != null && versionJson.length() > 0) {
							handleVersionJson(versionJson);
						}
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					// On a network failure the user sees a toast, and the guard is cleared so a
					// later tap can retry.
					if (!isFinishing()) {
						closeProgressDialog();
						showToast(R.string.network_error);
						checkingVersion = false;
					}
				}
			});
		}
	}

	/**
	 * Sends the HMS push switch together with the device identifiers and token; postingPushStatus
	 * keeps a second request from starting until this one gets an answer.
	 */
	private void postPushStatus(String hwaToken, String pushSwitch) {
		if(!postingPushStatus) {
			postingPushStatus = true;
			RequestParams requestParams = new RequestParams();
			requestParams.put("allowHuaweiPush", pushSwitch);
			requestParams.put("imeio", AppConstants.imei);
			requestParams.put("deviceid", AppConstants.deviceId);
			requestParams.put("hwatoken", hwaToken);

			String url = "https://api.app.newsdaily.example/friends.php?m=Push&a=pushStatus";
			NanduClient.post(url, requestParams, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int status, Header[] headers, byte[] arg1) {
					if (!isFinishing()) {
						postingPushStatus = false;
						try {
							Logger2.logInfo(TAG, "postPushState()--response:" + new String(arg1, "utf-8"));
						}catch (Exception e){}
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					if (!isFinishing()) {
						postingPushStatus = false;
					}
				}
			});
		}
	}

	/**
	 * For example, a server versionInt of 120 against an installed versionCode of 118 opens the
	 * update dialog, while 118 or lower shows the up-to-date toast. A null bean does nothing.
	 */
	private void handleVersionJson(String versionJson) {
		Logger2.logInfo(TAG, "versionJson = " + versionJson);
		VersionBean versionBean = VersionBean.getBean(versionJson);
		if (versionBean != null) {
			try {
				PackageManager pm = getPackageManager();
				PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
				int versionCode = pi.versionCode;
				if (versionBean.versionInt > versionCode) {
					// The response separates description lines with '|', so "Fixes|Speedups" shows
					// as two lines.
					showUpdateDialog(versionBean.desc.replace("|", "\n"), versionBean.url);
				} else {
					showToast(R.string.str_version_new);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Receives ClearCacheThread's result code on the main thread, and also runs the label update
	 * posted by calculateCacheSize.
	 */
	Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// -1 means nothing to clear, 0 means at least one clear failed, and 1 means everything
			// was cleared, so the size and label are reset without recomputing.
			case -1:
				showToast(R.string.activity_no_cached);
				break;
			case 0:
				showToast(R.string.activity_bad_delete);
				break;
			case 1:
				showToast(R.string.activity_good_delete);
				cacheSize = 0;
				cacheSizeText.setText("0.00M");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Drops pending result messages and posted runnables, so a toast or label update still
		// queued at this point never runs on a destroyed screen.
		uiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Clears the caches off the main thread and reports exactly one result code to the handler it
	 * was given.
	 */
	private class ClearCacheThread extends Thread {

		private Handler handler;

		public ClearCacheThread(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			int what = 0;
			// cacheSize comes from the last calculateCacheSize run. If that run found 0 bytes or
			// has not yet stored its total, nothing is cleared and -1 is reported.
			if (cacheSize > 0) {

				// All three clear calls run before the result is checked, so one failing does not
				// stop the others.
				boolean b1 = FileUtil.clearHistory();
				boolean b2 = FileUtil.clearWebCache();
				boolean b3 = ImageCacheManager.getInstance().clearAllCache(getApplicationContext());
				// success only when every cache was cleared
				if (!b1 | !b2 | !b3) {
					what = 0;
				} else {
					what = 1;
				}
			} else {
				what = -1;
			}

			// The WebView databases are deleted in every case, even when -1 is reported, and an
			// error here leaves the result code unchanged.
			try {
				context.deleteDatabase("webview.db");
				context.deleteDatabase("webviewCache.db");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Message msg = new Message();
			msg.what = what;
			handler.sendMessage(msg);
		}
	}

	/**
	 * The dialog cannot be cancelled, so the user must pick a button; the negative button only
	 * closes it.
	 */
	private void showUpdateDialog(String desc, final String url) {
		new AlertDialog.Builder(new ContextThemeWrapper(SettingActivity.this, R.style.AlertDialogCustom)).setTitle("发现新版本").setMessage(desc).setPositiveButton("下载", new DialogInterface.OnClickListener() {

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
		startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));
	}

	private void clearCache() {
		// Each tap starts its own thread, which reports to uiHandler.
		ClearCacheThread clearCacheThread = new ClearCacheThread(uiHandler);
		clearCacheThread.start();
	}

	private void openQrCode() {
		Intent intent = new Intent(this, AboutActivity.class);
		intent.putExtra("qrcode", true);
		startActivity(intent);
	}

	private void openAbout() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	private void shareApp() {
		String title = getString(R.string.str_share_app_title);
		String content = getString(R.string.str_share_app_content);
		ShareHelper shareHelper = new ShareHelper(this);
		// The same content string fills the first four share parameters, with the title fifth and
		// the app page address last.
		shareHelper.setShareParams(content, content, content, content, title, "http://corp.newsdaily.example/app/");
		shareHelper.openShareBoard("https://m.mp.newsdaily.example/Public/Images/app_logo.png", null, null);
	}

	private void openMarket() {
		// A market: URI for this package; if no installed app can open it, the user gets a toast
		// instead of a crash.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showToast(R.string.activity_not_found);
		}
	}
	
	/**
	 * Sums the history, web cache and image cache sizes on a new thread; the QbSdk package size is
	 * only logged, not counted. For example, 1048576 + 0 + 2097152 bytes gives a cacheSize of
	 * 3145728, which FileUtils.formetFileSize formats and uiHandler sets on the label.
	 */
	public void calculateCacheSize() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				long apkSize1 = QbSdk.getApkFileSize(context);
				long historySize = FileUtil.getHistorySize();
				long outcacheSize = FileUtil.getWebCacheSize();
				long cSize = ImageCacheManager.getInstance().getCacheSize(getApplicationContext());
				cacheSize = historySize + cSize + outcacheSize;
				Logger2.logInfo(TAG, "APP_PATH="+ AppConstants.externalCacheDir + " historySize="+historySize + " webCache"+outcacheSize + " cSize="+cSize+" total="+cacheSize+" apkSize=" +apkSize1);
				final String cacheSizeInfo = FileUtils.formetFileSize(cacheSize);
				uiHandler.post(new Runnable() {
					
					@Override
					public void run() {
						cacheSizeText.setText(cacheSizeInfo);
					}
				});
			}
		}).start();
	}

}
