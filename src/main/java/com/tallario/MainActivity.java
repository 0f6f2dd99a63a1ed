/*
 * Hosts the app's main screen: a left drawer menu fragment and a centre area whose content
 * fragment is swapped by page index, with action bar buttons that change per page. At creation it
 * registers a receiver for login, logout, push-count and third-party-login broadcasts, re-checks a
 * stored login with the server, starts or stops the push service, and checks for a newer app
 * version. Third-party login runs through Weibo SSO, QQ or WeChat: the SDK hands back a token or
 * code, the platform's user-info endpoint is queried on a background thread, and the profile is
 * then sent to the app's own login endpoint. loginType routes onActivityResult to the right SDK,
 * and act holds the calling screen, which is finished on success. The SDK objects from
 * initLoginWithOthers must exist before any login call.
 */
package com.tallario;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings.Secure;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.bean.AccessTokenQQBean;
import com.tallario.bean.LoginBean;
import com.tallario.bean.MenuBean;
import com.tallario.bean.OtherLoginInfoBean;
import com.tallario.bean.QQInfoBean;
import com.tallario.bean.UserInfoBan;
import com.tallario.bean.VersionBean;
import com.tallario.bean.WeiXinInfoBean;
import com.tallario.bean.WeiboInfoBean;
import com.tallario.db.DBManager;
import com.tallario.fragment.BaseFragment;
import com.tallario.fragment.BaseListFragment;
import com.tallario.fragment.FavoritesFragment;
import com.tallario.fragment.HistroyFragment;
import com.tallario.fragment.HomePageFragment;
import com.tallario.fragment.HomePageFragment2;
import com.tallario.fragment.IChangeFragment;
import com.tallario.fragment.ILoginWithOther;
import com.tallario.fragment.LBSFragment;
import com.tallario.fragment.MainRightFragment;
import com.tallario.fragment.MessageListFragment;
import com.tallario.fragment.MyOrderFragment;
import com.tallario.fragment.PaperFragment;
import com.tallario.fragment.PushListFragment;
import com.tallario.push.PushService;
import com.tallario.utils.Constants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.utils.HttpUtils;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;
import com.tallario.common.StringUtils;
import com.tallario.widget.FullScreenDialog;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

/**
 * Serves callers that hold it as IChangeFragment, to switch pages by index, and as
 * ILoginWithOther, to start a third-party login by numeric type.
 */
public class MainActivity extends BaseActionBarActivity implements IChangeFragment,ILoginWithOther{
	
	public static final int REQUEST_ACTIVITY = 539;
	/**
	 * Document ids read from the history table at startup; static so other screens share one list,
	 * and set to an empty list when the table gives null.
	 */
	public static List<String> docids;
	public static MenuBean menuBean;
	public static String MENU_NAME = "menu.jason";
	
	DrawerLayout mSlideMenu;

	/**
	 * Cache of content fragments keyed by page index (PAGE_HOME..PAGE_PAGER); a missing entry
	 * makes changeFragment build a new fragment for that index.
	 */
	Map<Integer,BaseFragment>fragments = new HashMap<Integer,BaseFragment>();
	FragmentTransaction fragmentTransaction;
	/**
	 * The fragment now shown in the centre frame; switchContent hides it before showing the next
	 * one and then replaces it.
	 */
	BaseFragment fragment = null;
	MainRightFragment leftFragment; 
	/**
	 * Counts back presses made while the drawer is closed; reset to 0 on exit or when the
	 * RESET_TIMES message arrives.
	 */
	int keyBackDownTimes = 0;
	/**
	 * Used as a Handler message code, not as a count: a message whose what is 5 tells mHandler to
	 * clear keyBackDownTimes.
	 */
	private int RESET_TIMES = 5;
	/**
	 * Index of the page last switched to; onAcionbarRightClick uses it to find the list fragment
	 * to put into edit mode.
	 */
	private int currentPage = PAGE_HOME;
	
	@Override
	protected void initView() {
		getDocids();
		getZDocids();
		getLDocids();
		
		mSlideMenu = (DrawerLayout) findViewById(R.id.slidingMenu);
		// One transaction adds both the drawer menu and the home page, so they appear together on
		// commit.
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		leftFragment = new MainRightFragment();
		fragmentTransaction.add(R.id.left_frame, leftFragment, "primaryMenu");
		
		// The home page is cached under PAGE_HOME but added with the tag "content" rather than its
		// class name, so switchContent later reaches it through the cache, not by tag.
		fragment = new HomePageFragment2();
		fragments.put(PAGE_HOME, fragment);
		fragmentTransaction.add(R.id.center_frame, fragment, "content");
		fragmentTransaction.commit();
		
		llActionbarLeft = (LinearLayout) mSlideMenu.findViewById(R.id.ll_actionbar_left);
		llActionbarLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onAcionbarLeftClick(v);
			}
		});
		
		llActionbarRight = (LinearLayout) mSlideMenu.findViewById(R.id.ll_actionbar_right);
		tvActionbarRight = (TextView) mSlideMenu.findViewById(R.id.tv_actionbar_right);
		// The right action bar container may be absent from the layout, so its click listener is
		// set only when it is found.
		if(llActionbarRight!=null){
			llActionbarRight.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onAcionbarRightClick(v);
				}
			});
		}
		ivActionbarRight = findImageViewById(R.id.iv_actionbar_right);
		ivActionbarRight.setScaleType(ScaleType.FIT_XY);
		tvActionbarTitle = (TextView) findViewById(R.id.tv_actionbar_title);
		ivActionbarTitle = (ImageView) findViewById(R.id.iv_actionbar_title);
		
		setActionbarTitleDrawable(R.drawable.logo);
		setActionbarRightDrawable(R.drawable.icon_search, "search");
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		LoginActivity.main = this;
	}
	
	/**
	 * Inflates a layout into the drawer and attaches it; does nothing if called before initView
	 * has set mSlideMenu.
	 */
	public void setSlideRole(int res) {
		if (mSlideMenu != null) {
			getLayoutInflater().inflate(res, mSlideMenu, true);
		}

	}

	private IWXAPI api;
	@Override
	public void onBackPressed() {
		// Any exception from the default back handling is caught and dropped, so it does not reach
		// the caller.
		try {
			super.onBackPressed();
		} catch (Exception e) {
		}
	}

	@Override
	int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void onAcionbarLeftClick(View v) {
		// The menu fragment sits in left_frame, so opening the left drawer reveals it.
		mSlideMenu.openDrawer(Gravity.LEFT);
	}
	private void search() {
		Intent intent = new Intent(this, BaseFragmentActivity.class);
		intent.putExtra("extra_fragment_type", 1123);
		startActivity(intent);
	}
	/**
	 * Edit mode of the current list page; toggled by the right button and reset to false whenever
	 * getFragmentByTag creates a page.
	 */
	boolean isEdited = false;
	@Override
	protected void onAcionbarRightClick(View v) {
		super.onAcionbarRightClick(v);
		// The button's tag decides its role: "search" opens search and "edit" toggles edit mode;
		// the tag comes from the setActionbarRight calls in changeFragment and getFragmentByTag.
		if(llActionbarRight.getTag().equals("search")){
			search();
		}else if(llActionbarRight.getTag().equals("edit")){
			// The label shows what the next tap will do: Cancel while editing, Edit otherwise.
			if(isEdited){
				setActionbarRightText(R.string.str_actionbar_edit,"edit");
			}else{
				setActionbarRightText(R.string.str_actionbar_cancel,"edit");
			}
			isEdited = !isEdited;
			// Precondition: the "edit" tag is only set for PAGE_LSB and PAGE_WEI, whose fragments
			// must be BaseListFragment instances for this cast to hold.
			BaseListFragment fragment = (BaseListFragment)fragments.get(currentPage);
			fragment.setEditState(isEdited);
			fragment.notifyDataSetChanged();
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, since ret stays true; other keys go to the default
		// handling.
		boolean ret = true;
		Logger2.logInfo("MainActivity", "onKeyDown()1");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An open drawer takes the back press without counting it toward exit.
			if (mSlideMenu.isDrawerOpen(Gravity.LEFT)) {
				mSlideMenu.closeDrawer(Gravity.LEFT);
			} else {
				Logger2.logInfo("MainActivity", "onKeyDown()2");
				keyBackDownTimes++;
				// Exit needs two presses within five seconds: the first shows the hint and
				// schedules RESET_TIMES after 5000 ms, and a press before that message arrives
				// finishes the activity. E.g. presses at 0 s and 3 s exit; presses at 0 s and 6 s
				// give two hints.
				if (keyBackDownTimes == 1) {
					Logger2.logInfo("MainActivity", "onKeyDown()3");
					Toast.makeText(getApplicationContext(), R.string.str_finish_if_try_again, Toast.LENGTH_LONG).show();
					mHandler.sendEmptyMessageDelayed(RESET_TIMES, 5000);
				} else {
					Logger2.logInfo("MainActivity", "onKeyDown()4");
					keyBackDownTimes = 0;
					finish();
				}
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger2.logInfo("MainActivity", "Oncreat()");
		// Registered here and unregistered in onDestroy; it refreshes the drawer and starts the
		// WeChat code exchange.
		nandubroadcastReceiver = new NanduBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_broad_cast_login_success");
		intentFilter.addAction("action_broad_cast_logout");
		intentFilter.addAction("action_push_count_update");
		intentFilter.addAction(ACTION_LOGIN_OTHERS);
		// Not exported, so only this app's own broadcast can hand in a login code.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(nandubroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(nandubroadcastReceiver, intentFilter);
		}
		initLoginWithOthers();
		loginAndUpdateInfo();
		startPushService();
		checkAppVersion();
		createDeskShortCut();
	}

	public void createDeskShortCut() {
	}
	

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * The DBManager is closed after each read; a null list from the table becomes an empty list,
	 * so readers need no null check.
	 */
	private void getDocids() {
		DBManager manager = new DBManager(getApplicationContext());
		docids = manager.getList("history");
		if (docids == null) {
			docids = new ArrayList<String>();
		}
		manager.closeDB();
	}
	
	
	/**
	 * Same pattern as getDocids, filling Constants.zans from the zan_history table.
	 */
	private void getZDocids() {
		DBManager manager = new DBManager(getApplicationContext());
		Constants.zans = manager.getList("zan_history");
		if (Constants.zans == null) {
			Constants.zans = new ArrayList<String>();
		}
		manager.closeDB();
	}
	/**
	 * Same pattern, filling Constants.like from the like_history table.
	 */
	private void getLDocids() {
		DBManager manager = new DBManager(getApplicationContext());
		Constants.like = manager.getList("like_history");
		if (Constants.like == null) {
			Constants.like = new ArrayList<String>();
		}
		manager.closeDB();
	}
	
	
	private void startPushService() {
		// The app-level push setting decides, on every creation, whether the push service is
		// started or stopped.
		boolean acceptArticlePush = getNanduApplication().isArticlePushEnabled();
		Logger2.logInfo("MainActivity", "acceptArticlePush = " + acceptArticlePush);
		if (acceptArticlePush) {
			// The device id is the prefix "nandu_" plus ANDROID_ID; it is stored under "deviceID"
			// and also names the per-device topic.
			String mDeviceID = "nandu_" + Secure.getString(getContentResolver(), Secure.ANDROID_ID);
			PreferenceUtils.putString(getApplicationContext(), "deviceID", mDeviceID);
			// Two topics: one shared by all devices under nandu/all, and one named after this
			// device, e.g. "nandu/nandu_<id>".
			PushService.topics = new String[] { "nandu/all/#", "nandu/" + mDeviceID };
			PushService.actionStart(this);
		} else {
			PushService.actionStop(this);
		}

	}

	/**
	 * Re-checks a stored login with the server; skipped entirely when no user is logged in.
	 */
	private void loginAndUpdateInfo() {
		boolean isLogin = getNanduApplication().isLoggedIn();
		if (isLogin) {
			RequestParams params = new RequestParams();
			String token = getNanduApplication().getUserToken();
			params.put("token", token);
			params.put("deviceid", DeviceIdProvider.getDeviceId(MainActivity.this));
			NanduClient.post("https://app.news-portal.example/api/user/state", params, new AsyncHttpResponseHandler() {

				@Override
				public void onFinish() {
					super.onFinish();
				}

				// A network failure leaves the stored login untouched.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					// The response is ignored once the activity is finishing.
					if (!isFinishing()) {
						String content = "";
						try {
							// If decoding throws, content stays empty and that empty string is
							// what UserInfoBan.getBean receives.
							content = new String(response, "UTF-8");
						} catch (Exception e) {
						}
						Logger2.logInfo("MainActivity", "login content = " + content);
						UserInfoBan userInfoBan = UserInfoBan.getBean(content);
						if (userInfoBan != null) {
							// A server answer with success false clears the local login and
							// broadcasts logout; success true refreshes the stored name, mobile
							// and avatar and broadcasts login success.
							if (!userInfoBan.success) {
								getNanduApplication().logout();
								sendLogoutCast();
							} else {
								getNanduApplication().saveUserInfo(userInfoBan.username, userInfoBan.mobile,
										userInfoBan.avatar);
								sendLoginSuccessBroadCast();
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Last Weibo token; onOauthWithWeibo reuses it while its session is valid instead of starting
	 * SSO again.
	 */
	Oauth2AccessToken mAccessToken = null;
	SsoHandler mSsoHandler;
	Tencent mTencent;
	
	/**
	 * Must run before login(type): it creates the Weibo SsoHandler, the Tencent instance and the
	 * WeChat api object that the three onOauth methods use.
	 */
	public void initLoginWithOthers() {
		// 创建微博实例
		 mWeiboAuth = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.oauth-redirect.example", "statuses_to_me_read");
		 mSsoHandler = new SsoHandler(MainActivity.this, mWeiboAuth);
		
		/**
		 * QQ登陆
		 */
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		 /**
		 * 微信登陆
		 */
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
	}
	
	
	@Override
	protected void onDestroy() {
		// act is a login screen that started a third-party login; it is finished together with
		// this activity.
		if(act!=null){
			act.finish();
		}
		// Pending back-press reset messages are dropped, so the handler holds no work after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
		if(nandubroadcastReceiver!=null){
			// Pairs with registerReceiver in onCreate.
			unregisterReceiver(nandubroadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void changeFragment(int position) {
		// The drawer closes for any position; a negative position only closes it and switches
		// nothing.
		mSlideMenu.closeDrawer(Gravity.LEFT);
		if(position>=0){
			changeFragment(position, null);
			if(leftFragment!=null){
				// Keeps the drawer's highlighted item in step with the page shown.
				leftFragment.selectedByPosition(position);
			}
		}
	}

	
	@Override
	public void changeFragment(int position,Object[] params) {
		// Switching is skipped while paused, so no fragment transaction is committed then.
		if(isPause()){
			return;
		}
		// The right button is first reset with -1 and tag "search"; only PAGE_HOME, PAGE_LSB and
		// PAGE_WEI then set their own, so the other pages keep the "search" tag.
		setActionbarRightDrawable(-1, "search");
		switch (position) {
		case PAGE_HOME:
			setActionbarTitleDrawable(R.drawable.logo);
			setActionbarRightDrawable(R.drawable.icon_search,"search");
			break;
		case PAGE_NEWS:
			setActionbarTitle(R.string.str_main_right_push);
			break;
		case PAGE_LSB:
			setActionbarTitle(R.string.str_main_right_histroy);
			setActionbarRightText(R.string.str_actionbar_edit,"edit");
			break;
		case PAGE_WEI:
			setActionbarTitle(R.string.str_main_right_replya);
			setActionbarRightText(R.string.str_actionbar_edit,"edit");
			break;
		case PAGE_PAGER:
			setActionbarTitle(R.string.str_main_right_msg);
			break;
		
		default:
			break;
		}
		try {
			synchronized (this) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				BaseFragment fg = fragments.get(position);
				// A page is built anew when it is not cached or when no fragment is current;
				// getFragmentByTag also resets edit mode and sets the action bar for the new page.
				if (fg == null||fragment==null) {
					fg = getFragmentByTag(position);
					fragments.put(position, fg);
				}
				currentPage = position;
				switchContent(fragment, fg);
				if (fg != null) {
					// doSomeThing runs on every switch, including a switch back to a cached page.
					fg.doSomeThing();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Creates the fragment for a page index and sets the matching action bar; returns null for an
	 * index outside 0..4. It clears isEdited because a new page starts out of edit mode.
	 */
	private BaseFragment getFragmentByTag(int position){
		BaseFragment fragment = null;
		isEdited = false;
		setActionbarRightDrawable(-1,"search");
		switch (position) {
		case PAGE_HOME:
			fragment = new HomePageFragment2();
			setActionbarTitleDrawable(R.drawable.logo);
			setActionbarRightDrawable(R.drawable.icon_search,"search");
			break;
		case PAGE_NEWS:
			fragment = new PushListFragment();
			setActionbarTitle(R.string.str_main_right_push);
			break;
		case PAGE_LSB:
			fragment = new HistroyFragment();
			setActionbarTitle(R.string.str_main_right_histroy);
			setActionbarRightText(R.string.str_actionbar_edit,"edit");
			break;
		case PAGE_WEI:
			fragment = new FavoritesFragment();
			setActionbarTitle(R.string.str_main_right_replya);
			setActionbarRightText(R.string.str_actionbar_edit,"edit");
			break;
		case PAGE_PAGER:
			fragment = new MessageListFragment();
			setActionbarTitle(R.string.str_main_right_msg);
			break;
		
		default:
			break;
		}
		return fragment;
	}
	/**
	 * Hides "from" and adds or shows "to" in one transaction. An instance already in the manager
	 * under to's class-name tag takes the place of "to", so the same page is not added twice.
	 */
	public void switchContent(BaseFragment from, BaseFragment to) {
		try {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			BaseFragment fg = (BaseFragment) getSupportFragmentManager().findFragmentByTag(to.getClass().getName());
			if (fg != null) {
				to = fg;
			}
			if (!to.isAdded()) {
				Logger2.logInfo("MainActivity", "hide = " + from + ", add = " + to);
				ft.hide(from).add(R.id.center_frame, to, to.getClass().getName()).commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				Logger2.logInfo("MainActivity", "hide = " + from + ", show = " + to);
				ft.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
			// An exception anywhere above skips this line, so the current fragment is only
			// replaced after a commit call.
			fragment = to;
		} catch (Exception e) {
		}
	}

	private void onPushCountUpdate() {
		if (leftFragment != null) {
			leftFragment.updatePushInfoIfNeed();
		}
	}

	/**
	 * Login and logout broadcasts both lead here; the drawer fragment decides whether its user
	 * info needs updating.
	 */
	private void onLoginOrLogout() {
		if (leftFragment != null) {
			leftFragment.updateInfoIfNeed();
		}
	}


	/******************************** Login With Other platforms--Start **************************************/
	@Override
	public void login(int type) {
		// Type codes: 122 Weibo, 111 QQ, 133 WeChat; any other value does nothing. This variant
		// leaves act as it was.
		switch (type) {
		case 122:
			onOauthWithWeibo();
			break;
		case 111:
			onOauthWithQQ();
			break;
		case 133:
			onOauthWithWeiXin();
			break;
		default:
			break;
		}
	}
	/**
	 * Login screen that asked for a third-party login; finished after a successful login and set
	 * to null when the flow fails or is cancelled, so on failure that screen stays open.
	 */
	public Activity act = null;
	/**
	 * Same codes as login(int), but first records the calling activity so it can be closed on
	 * success.
	 */
	public void login(int type,  Activity activity) {
		act = activity;
		switch (type) {
		case 122:
			onOauthWithWeibo();
			break;
		case 111:
			onOauthWithQQ();
			break;
		case 133:
			onOauthWithWeiXin();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Registers the app id, then sends an auth request if the WeChat client is installed and
	 * supports the API. No result comes back here; the receiver later takes a code from an
	 * ACTION_LOGIN_OTHERS broadcast of type TYPE_LOGIN_WEIXIN.
	 */
	private void onOauthWithWeiXin() {
		if (api != null) {
			api.registerApp("YOUR_WECHAT_APP_ID");
		}
		if (api == null || !api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
			if(act!=null){
				act=null;
			}
			showToast(R.string.wechat_client_inavailable);
		} else {
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// The state is a fixed prefix plus the current time in milliseconds, so each request
			// carries a distinct state.
			req.state = "wechat_nandu" + System.currentTimeMillis();
			api.sendReq(req);
		}
	}

	private boolean hasQQOauth = false;

	/**
	 * Any earlier QQ session is logged out first, so the user authorizes again; the listener
	 * parses the returned JSON into openid and access token and passes them to loginWithQQ.
	 */
	private void onOauthWithQQ() {
		if (mTencent == null) {
			if(act!=null){
				act=null;
			}
			showToast(R.string.qq_client_inavailable);
			return;
		}
		try {
			// A failing logout does not stop the login below.
			mTencent.logout(getApplicationContext());
		} catch (Exception e) {
		}
		mTencent.login(this, "get_simple_userinfo", new IUiListener() {

			@Override
			public void onCancel() {
				if(act!=null){
					act=null;
				}
				onLoginCanceled();
			}

			@Override
			public void onComplete(Object response) {
				// Every failure branch clears act and shows the failure toast; a null, blank or
				// unparsable response all count as failure.
				if (!isFinishing()) {
					if (response != null) {
						String jsonResponse = response.toString();
						Logger2.logInfo("MainActivity", "mTencent.login completed");
						if (!StringUtils.isBlank(jsonResponse)) {
							AccessTokenQQBean accessTokenQQBean = AccessTokenQQBean.getBean(jsonResponse);
							if (accessTokenQQBean != null) {
								hasQQOauth = true;
								loginWithQQ(accessTokenQQBean.openid, accessTokenQQBean.access_token);
							} else {
								if(act!=null){
									act=null;
								}
								onLoginFailed();
							}
						} else {
							if(act!=null){
								act=null;
							}
							onLoginFailed();
						}
					} else {
						if(act!=null){
							act=null;
						}
						onLoginFailed();
					}
				}
			}

			@Override
			public void onError(UiError arg0) {
				if(act!=null){
					act=null;
				}
				onLoginFailed();
			}
		});
		// Set after login is called, so onActivityResult forwards the QQ result to mTencent; it is
		// reset to 0 there.
		loginType = 111;
	}

	AuthInfo mWeiboAuth;

	/**
	 * A still-valid stored token skips SSO and goes straight to the profile request; otherwise SSO
	 * starts, and loginType 122 routes its activity result to mSsoHandler.
	 */
	public void onOauthWithWeibo() {
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			LoginWithWeibo(mAccessToken.getUid(), mAccessToken.getToken());
		} else {
			mSsoHandler.authorize(new AuthListener());
			loginType = 122;
		}
	}
	
	/**
	 * Shared last step for all three platforms. On a background thread it fetches the platform
	 * profile with token and uid, tags it with platform and uid, and sends it to the app server
	 * through loginOrReg; onPostExecute then stores the result or reports failure. The progress
	 * dialog shown here is closed in onPostExecute unless the activity is finishing.
	 */
	private void loginWithOthers(final String uid,final String access_token,final String platform){
		showProgressDialog(R.string.str_dialog_logining);
		new AsyncTask<Object, Object, Object>(){

			@Override
			protected Object doInBackground(Object... params) {
				String respone = "";
				OtherLoginInfoBean otherLoginInfoBean = null;
				// platform picks both the profile endpoint and the bean type that parses it; an
				// unknown platform leaves the bean null and the login fails.
				if (WEIBO.equals(platform)) {
					respone = HttpUtils.get("https://api.weibo.com/2/users/show.json?access_token=" + access_token + "&oauth_consumer_key=YOUR_WEIBO_APP_KEY&uid=" + uid);
					otherLoginInfoBean=  WeiboInfoBean.getBean(respone);
				} else if (QQ.equals(platform)) {
					respone = HttpUtils.get("https://graph.qq.com/user/get_user_info?access_token=" + access_token + "&oauth_consumer_key=YOUR_QQ_APP_ID&openid=" + uid);
					otherLoginInfoBean =  QQInfoBean.getBean(respone);
				} else if (WEIXIN.equals(platform)) {
					respone = HttpUtils.get("https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + uid);
					otherLoginInfoBean =  WeiXinInfoBean.getBean(respone);
				}
				Logger2.logInfo("MainActivity", "respone = " + respone);
				LoginBean loginBean = null;
				// No profile means no server call; act is cleared so the calling screen is not
				// finished.
				if(otherLoginInfoBean!=null){
					otherLoginInfoBean.platform = platform;
					otherLoginInfoBean.oauthid = uid;
					loginBean = loginOrReg(otherLoginInfoBean);
				}else{
					if(act!=null){
						act=null;
					}
				}
				
				return loginBean;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				if (!isFinishing()) {
					closeProgressDialog();
					// A LoginBean with success false shows the server message or the default
					// failure text; success finishes the caller, stores token, uid and user info,
					// and broadcasts login success.
					if (result != null&&result instanceof LoginBean) {
						LoginBean loginBean = (LoginBean)result;
						if(!loginBean.success){
							if(act!=null){
								act=null;
							}
							showToastWithDefault(loginBean.message,R.string.str_login_failure);
						}else{
							if(act!=null){
								act.finish();
							}
							showToastWithDefault(loginBean.message,R.string.action_login_success);
							getNanduApplication().saveUserTokenAndUid(loginBean.token, loginBean.uid);
							getNanduApplication().saveUserInfo(loginBean.username, loginBean.mobile, loginBean.avatar);
							sendLoginSuccessBroadCast();
						}
					} else {
						onLoginFailed();
					}
				}
			}
		}.execute();
	}
	
	/**
	 * Runs on the background thread of loginWithOthers. Sends nickname, device id, platform and
	 * platform user id to the server, which logs the user in or registers them; returns null
	 * without a request when the activity is finishing.
	 */
	private LoginBean loginOrReg(OtherLoginInfoBean otherLoginInfoBean){
		LoginBean loginBean = null;
		if(!isFinishing()){
			Map<String, String> params = new HashMap<String, String>();
			String username =  otherLoginInfoBean.nickname;
			try {
				// The nickname is URL-encoded as UTF-8 before going into the map; if encoding
				// throws, the raw nickname is sent.
				username = URLEncoder.encode(username,"utf-8");
			} catch (Exception e) {
			}
			params.put("username", username);
			params.put("deviceid", DeviceIdProvider.getDeviceId(getApplicationContext()));
			params.put("platform", otherLoginInfoBean.platform);
			params.put("openid", otherLoginInfoBean.oauthid);
			String respone = HttpUtils.post("https://app.news-portal.example/api/home/login", params);
			Logger2.logInfo("MainActivity", "loginOrReg response received");
			loginBean = LoginBean.getBean(respone);
		}
		
		return loginBean;
	}

	private void LoginWithWeibo(String uid, String access_token) {
		loginWithOthers(uid, access_token, WEIBO);
	}

	private void loginWithQQ(String uid, String access_token) {
		loginWithOthers(uid, access_token, QQ);
	}
	
	/**
	 * Turns a WeChat authorization code into an access token and openid on a background thread,
	 * then hands them to loginWithOthers. A blank code stops before any request.
	 */
	private void loginWithWeiXin(final String code) {
		if (isBlank(code)) {
			showToast(R.string.str_login_weixin_oauth_failed);
			return;
		}
		new AsyncTask<Object, Object, Object>() {
			String openid = null;
			String accessToken = null;

			@Override
			protected void onPostExecute(Object result) {
				if (!isFinishing() && !isCancelled()) {
					// Both values must be present: a request error, a non-JSON reply or a reply
					// missing either key leaves them null, because getString throws and the
					// exception is dropped.
					if (StringUtils.isBlank(openid) || StringUtils.isBlank(accessToken)) {
						onLoginFailed();
					} else {
						loginWithOthers(openid, accessToken, WEIXIN);
					}
				}
			}

			@Override
			protected Object doInBackground(Object... params) {
				try {
					// The code is URL-encoded before it goes into the query string.
					String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + URLEncoder.encode(code, "utf-8") + "&grant_type=authorization_code";
					String respone = HttpUtils.get(path);
					Logger2.logInfo("MainActivity", "access token response received");
					if (!isBlank(respone)) {
						JSONObject codeObj = new JSONObject(respone);
						accessToken = codeObj.getString("access_token");
						openid = codeObj.getString("openid");
					}
				} catch (Exception e) {
				}
				return null;
			}
		}.execute();

	}
	
	/**
	 * Routes results by request code: 1012 goes to the current content fragment, REQUEST_ACTIVITY
	 * re-selects the drawer's front item, and anything else goes to the Weibo or QQ SDK chosen by
	 * loginType.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1012){
			try {
				fragment.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(REQUEST_ACTIVITY == requestCode) {
			if(leftFragment!=null) {
				// Clicking the item at frontPos again re-runs the drawer's selection for that
				// page.
				leftFragment.leftItems.get(leftFragment.frontPos).performClick();
				Log.e("MainActivity", "***REQUEST_ACTIVITY"+requestCode+" MainRightFragment.frontPos:"+leftFragment.frontPos);
			}
		}else{
			if (mSsoHandler != null&&loginType==122) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
			Log.e("MainActivity", "***"+requestCode+" resultCode:"+resultCode);
			if (mTencent != null&&loginType==111) {
				mTencent.onActivityResult(requestCode, resultCode, data);
			}
			// Reset so that a later, unrelated result is not sent to an SDK.
			loginType = 0;
		}
		
	}

	/**
	 * 0 means no pending SDK result; 122 (Weibo) and 111 (QQ) tell onActivityResult which handler
	 * gets the result.
	 */
	int loginType = 0;
	/**
	 * 微博认证授权回调类。SSO 授权时，需要在 onActivityResult 中调用 mSsoHandler
	 * .authorizeCallBack() 后，该回调才会被执行。
	 */

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onCancel() {
			onLoginCanceled();
		}

		@Override
		public void onComplete(Bundle values) {
			if (!isFinishing()) {
				// The parsed token is kept in mAccessToken, so a later Weibo login can reuse it
				// while it stays valid.
				mAccessToken = Oauth2AccessToken.parseAccessToken(values);
				if (mAccessToken != null && mAccessToken.isSessionValid()) {
					LoginWithWeibo(mAccessToken.getUid(), mAccessToken.getToken());
				} else {
					onLoginFailed();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			onLoginFailed();
		}

	}

	private void onLoginFailed() {
		showToast(R.string.str_login_failure);
	}

	private void onLoginCanceled() {

	}
	/******************************** Login With Other platforms--End **************************************/
	
	private void checkAppVersion() {
		// Checks when no time is stored (0) or when more than 172800000 ms have passed; e.g. a
		// time stored 50 hours ago gives 180000000 > 172800000, so it checks again. The time is
		// stored only when a newer version is found, so without an update every creation checks.
		long lastCheckVersionTime = PreferenceUtils.getLong(this.getApplicationContext(), getString(R.string.check_version_time));
		long nowTime = System.currentTimeMillis();
		if (lastCheckVersionTime == 0) {
			loadVersionInfo();
		} else if((nowTime - lastCheckVersionTime) > 172800000L){ // two days
			loadVersionInfo();
		}
	}

	private void loadVersionInfo(){
		// Posts with no parameters; failures are ignored, and an empty or undecodable body is
		// skipped.
		NanduClient.post("https://app.news-portal.example/api/home/version", null, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] response) {
				if (!isFinishing()) {
					String content = null;
					try {
						content = new String(response,"utf-8");
					} catch (Exception e) {
					}	
					if(content!=null&&content.length()>0){
						showVersionInfo(content);
					}
				}
			}
		});
	}
	
	/**
	 * A newer versionCode from the server saves the description and download link, shows the
	 * dialog and stores the check time; an equal or lower code changes nothing.
	 */
	private void showVersionInfo(String content){
		Logger2.logInfo("MainActivity", "versionJson = " + content);
		long nowTime = System.currentTimeMillis();
		VersionBean bean = VersionBean.getBean(content);
		if(bean!=null){
			try {
				PackageManager packageManager = getPackageManager();
		        PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
				int oldVersionCode=packageInfo.versionCode;
				int newVersionCode = bean.versionInt;
				if(newVersionCode>oldVersionCode){
					// "|" in the description marks a line break; e.g. "a|b" becomes two lines.
					String versionDesc = bean.desc.replace("|", "\n");
					String apkDownloadUrl = bean.url;
					PreferenceUtils.putString(getApplicationContext(), getString(R.string.version_desc), versionDesc);
					PreferenceUtils.putString(getApplicationContext(), getString(R.string.apk_download_url), apkDownloadUrl);
					showNewVersionInfo(versionDesc, apkDownloadUrl);
					PreferenceUtils.putLong(this.getApplicationContext(), getString(R.string.check_version_time), nowTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showNewVersionInfo(String versionDesc,String apkDownloadUrl){
		showNewVersionDialog(versionDesc,apkDownloadUrl);
	}
	
	/**
	 * Both buttons close the dialog; only the confirm button starts the download.
	 */
	private void showNewVersionDialog(String versionDesc,final String apkDownloadUrl){
		final FullScreenDialog dialog = new FullScreenDialog(this, R.style.FullScreenDialog, R.layout.show_version_window);
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.show_version_btn_confirm) {
					downloadAPK(apkDownloadUrl);
				}
				dialog.dismiss();
			}
		};
		dialog.setOnButtonClickListener(onClickListener);
		dialog.setTitle("发现新版本");
		dialog.setContent(versionDesc);
		dialog.show();
	}
	
	private void downloadAPK(String apkUrl){
		// The link is opened with ACTION_VIEW, so the system picks which app handles it.
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(apkUrl));
		startActivity(intent);
	}
	
	
	/**
	 * Receives the four actions registered in onCreate; broadcasts that arrive while the activity
	 * is finishing are ignored.
	 */
	private class NanduBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && !isFinishing()) {
				String action = intent.getAction();
				if ("action_broad_cast_login_success".equals(action)) {
					onLoginOrLogout();
				} else if ("action_broad_cast_logout".equals(action)) {
					onLoginOrLogout();
				} else if (ACTION_LOGIN_OTHERS.equals(action)) {
					// Only TYPE_LOGIN_WEIXIN is handled; a missing type defaults to 0 and is
					// ignored.
					int type = intent.getIntExtra(Constants.EXTRA_KEY_LOGIN_TYPE, 0);
					switch (type) {
					case TYPE_LOGIN_WEIXIN:
						String code = intent.getStringExtra(Constants.EXTRA_KEY_LOGIN_WEXIN_CODE);
						loginWithWeiXin(code);
						break;
						
					default:
						
						break;
					}
				} else if ("action_push_count_update".equals(action)) {
					onPushCountUpdate();
				}
			}
		}
	}
	
	/**
	 * Same caching and switching steps as changeFragment, but with different titles and no
	 * right-button setup; it still builds new pages through getFragmentByTag, not
	 * getFragmentByTagOld.
	 */
	public void changeFragmentOld(int position,Object[] params) {
		if(isPause()){
			return;
		}
		switch (position) {
		case PAGE_HOME:
			setActionbarTitleDrawable(R.drawable.logo);
			break;
		case PAGE_NEWS:
			setActionbarTitle(R.string.str_news);
			break;
		case PAGE_LSB:
			setActionbarTitle(R.string.str_lsb);
			break;
		case PAGE_WEI:
			setActionbarTitle(R.string.str_order_n);
			break;
		case PAGE_PAGER:
			setActionbarTitle(R.string.str_paper);
			break;
		
		default:
			break;
		}
		try {
			synchronized (this) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				BaseFragment fg = fragments.get(position);
				if (fg == null||fragment==null) {
					fg = getFragmentByTag(position);
					fragments.put(position, fg);
				}
				currentPage = position;
				switchContent(fragment, fg);
				if (fg != null) {
					fg.doSomeThing();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Maps the five page indexes to a different set of fragments and titles; like getFragmentByTag
	 * it returns null for other indexes, but it leaves isEdited and the right button alone.
	 */
	private BaseFragment getFragmentByTagOld(int position){
		BaseFragment fragment = null;
		switch (position) {
		case PAGE_HOME:
			fragment = new HomePageFragment2();
			setActionbarTitleDrawable(R.drawable.logo);
			break;
		case PAGE_NEWS:
			fragment = new HomePageFragment();
			setActionbarTitle(R.string.str_news);
			break;
		case PAGE_LSB:
			fragment = new LBSFragment();
			setActionbarTitle(R.string.str_lsb);
			break;
		case PAGE_WEI:
			fragment = new MyOrderFragment();
			setActionbarTitle(R.string.str_order_n);
			break;
		case PAGE_PAGER:
			fragment = new PaperFragment();
			setActionbarTitle(R.string.str_paper);
			break;
		
		default:
			break;
		}
		return fragment;
	}

	
	/**
	 * Page indexes, used as keys in fragments and as drawer positions; PAGE_PUSH, PAGE_HISTORY,
	 * PAGE_REPLY and PAGE_MSG share the values 1 to 4 with PAGE_NEWS..PAGE_PAGER, so both sets
	 * name the same slots.
	 */
	public static final int PAGE_HOME = 0;
	public static final int PAGE_NEWS = 1;
	public static final int PAGE_LSB = 2;
	public static final int PAGE_WEI = 3;
	public static final int PAGE_PAGER = 4;
	public static final int PAGE_PUSH = 1;
	public static final int PAGE_HISTORY = 2;
	public static final int PAGE_REPLY = 3;
	public static final int PAGE_MSG = 4;
	/**
	 * Action of the broadcast that carries a third-party login result; its extras hold a type and,
	 * for WeChat, the authorization code.
	 */
	public static final String ACTION_LOGIN_OTHERS = "nandu.net.action.login.others";
	public static final int TYPE_LOGIN_WEIXIN = 1;
	/**
	 * Platform names that pick the profile endpoint in loginWithOthers and are sent to the server
	 * by loginOrReg.
	 */
	private static final String WEIBO = "weibo";
	private static final String QQ = "qq";
	private static final String WEIXIN = "weixin";
	private NanduBroadcastReceiver nandubroadcastReceiver = null;
	
	/**
	 * Overrides dispatchMessage directly, so only messages whose what equals RESET_TIMES have any
	 * effect; the 5000 ms delayed message from onKeyDown clears the back-press count.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			if(msg.what == RESET_TIMES){
				keyBackDownTimes = 0;
			}
			
		}

		
	};

	/** Listener type that MainContentFragment keeps for its host. */
	public interface OnMainContentListener {
	}
}
