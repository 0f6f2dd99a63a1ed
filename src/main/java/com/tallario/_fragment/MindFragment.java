/*
 * Shows the user's own page: it switches between logged-in and logged-out layouts, routes taps to
 * login, registration, favorites, history, style, feedback and a live publishing entry, and builds
 * a list of space items from the server. bindViews runs from initViews, sizes the icons, registers
 * this fragment as the click listener, and either reuses the static MainActivity.mySpace cache or
 * calls loadMySpace. checkLoginState reads the application's login state to choose layouts and the
 * avatar. Registering with EventBus in onCreateView and unregistering in onDestroyView lets a
 * login event reload the space list. Camera and audio checks, tracked in requestedPermissions,
 * gate opening the live publisher.
 */
package com.tallario._fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallario.R;
import com.tallario._activity.CommentsFeedbackActivity;
import com.tallario._activity.FavOrHisOrActActivity;
import com.tallario._activity.HistoryMainActivity;
import com.tallario._activity.LivePublisherActivity;
import com.tallario._activity.LoginActivity;
import com.tallario._activity.MainActivity;
import com.tallario._activity.MoneyOrRewardActivity;
import com.tallario._activity.RegisterActivityA;
import com.tallario._activity.StyleActivity;
import com.tallario._activity.UserInfoActivity;
import com.tallario._activity.WebActivity;
import com.tallario._bean.MySpaceBean;
import com.tallario._bean.NewsContentBean;
import com.tallario.event.LoginStateEvent;
import com.tallario.common.AppConstants;
import com.tallario.common.DensityUtil;
import com.tallario.common.Logger2;
import com.tallario.common.ShareStatistics;
import com.tallario.utils.NanduClient;

import de.hdodenhof.circleimageview.CircleImageView;

import cz.msebera.android.httpclient.Header;
import java.util.HashSet;
import java.util.Set;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MindFragment extends BaseFragment implements View.OnClickListener {

	public static final int REQUEST_CODE = 9104;

	/**
	 * Passed as the Type_Name extra by openFavorites; the favorites tap sends 1.
	 */
	private static final int TYPE_FAVORITE = 1;
	private static final int TYPE_HISTORY = 2;

	/**
	 * Bundle keys that newInstance writes and onCreate reads back for the two string parameters.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	private RelativeLayout loggedInLayout;
	private CircleImageView avatarView;
	private TextView nameView;
	private TextView descView;
	private LinearLayout.LayoutParams iconLayoutParams;

	private LinearLayout beforeLoginLayout;
	private RelativeLayout notLoggedInLayout;
	private ImageView phoneIcon;
	private ImageView lockIcon;
	private ImageView nameUnderline;
	private ImageView passwordUnderline;
	private EditText nameInput;
	private EditText passwordInput;
	private LinearLayout mySpaceGroup;

	private boolean autoLoad = true;
	private boolean pending = false;
	/**
	 * loadWallet starts a request only while this is false, and its onFinish handler sets it back
	 * to false.
	 */
	private boolean loading = false;
	
	private final String TAG = "MindFragment";
	/**
	 * Same numbers that onClick passes literally as 130 and 131 and that
	 * onRequestPermissionsResult matches.
	 */
	private final int REQUEST_RECORD_AUDIO = 130;
	private final int REQUEST_CAMERA = 131;
	/**
	 * Permission names that checkPermission has already requested in this fragment instance.
	 * Together with shouldShowRequestPermissionRationale, this set decides between the system
	 * prompt and the settings dialog. It is not persisted, so a new instance starts empty.
	 */
	private final Set<String> requestedPermissions = new HashSet<String>();

	public MindFragment() {
		// Required empty public constructor
	}


	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment MindFragment.
	 */
	public static MindFragment newInstance(String param1, String param2) {
		MindFragment fragment = new MindFragment();
		// Arguments go into a Bundle rather than fields, so the framework can restore them when it
		// recreates the fragment through the empty constructor.
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger2.logInfo(TAG, "onCreate");
		// Arguments are null when the fragment was built with the constructor rather than
		// newInstance; both params then stay null.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	/**
	 * Rebuilds the given layout from MainActivity.mySpace.data, which callers check is non-null
	 * and non-empty. Old children are removed first, so repeated calls from bindViews and the
	 * login event do not duplicate rows. Each row gets one shared iconLayoutParams, so bindViews
	 * must have set it. A divider goes between rows only, so n items give n-1 dividers.
	 */
	private void showMySpaceItems(LinearLayout layout) {
		layout.removeAllViews();
		View divider = null;
		for (int i = 0; i < MainActivity.mySpace.data.size(); i++) {
			final MySpaceBean.DataEntity item = MainActivity.mySpace.data.get(i);
			final View itemView = LayoutInflater.from(context).inflate(
					R.layout.item_myspace, null, false);
			ImageView icon = (ImageView) itemView
					.findViewById(R.id.iv_myspace_icon);
			Logger2.logDebug(TAG,	"宽度：" + AppConstants.screenWidth + ", 高度：" + AppConstants.screenHeight);
			icon.setLayoutParams(iconLayoutParams);
			imageLoader.displayImage(item.icon_3x, icon, icon200Options);
			// The flag image loads only when flag is longer than 10 characters; null, empty or
			// short values leave the flag view as inflated.
			if (item.flag != null && item.flag.length() > 10) {
				icon = (ImageView) itemView.findViewById(R.id.iv_myspace_flag);
				icon.setLayoutParams(iconLayoutParams);
				imageLoader.displayImage(item.flag, icon, icon200Options);
			}
			TextView text = (TextView) itemView
					.findViewById(R.id.tv_myspace_title);
			text.setText(item.title);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Items with jsbridge equal to 1 need a logged-in user; any other value opens
					// the item directly.
					if (item != null && item.jsbridge == 1) {
						//如果需要登陆，未登录状态下要跳转到登陆页
						if (getNanduApplication().isLoggedIn()) {
							openSpaceItem(item);
						} else {
							openLogin();
						}
					} else {
						openSpaceItem(item);
					}
				}
			});
			layout.addView(itemView);
			if (i < MainActivity.mySpace.data.size() - 1) {
				// A View can have only one parent, so a new ImageView is created for each
				// divider.
				divider = null;
				if (divider == null) {
					divider = new ImageView(context);
					// The divider is full width and 0.5 dp tall, with a 50 dp left margin, all
					// converted to pixels by DensityUtil.dip2px.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil
									.dip2px(getNanduApplication(), 0.5f));
					lp.setMargins(
							DensityUtil.dip2px(getNanduApplication(), 50f),
							0, 0, 0);
					divider.setLayoutParams(lp);
					divider.setBackgroundResource(R.color.color_gap_bar);
				}
				layout.addView(divider);
			}
		}
		// Made visible here because loadMySpace or bindViews may have set the group to GONE
		// earlier.
		layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends the item's url, jsbridge, navtivepay and title to MoneyOrRewardActivity. It uses
	 * request code 9001, the same as openLogin; onActivityResult here only logs either one.
	 */
	private void openSpaceItem(MySpaceBean.DataEntity item) {
		Intent intent = new Intent(context, MoneyOrRewardActivity.class);
		intent.putExtra("data", item.url);
		intent.putExtra("jsbridge", item.jsbridge);
		intent.putExtra("nativepay", item.navtivepay);
		intent.putExtra("titleType", MoneyOrRewardActivity.TITLE_TYPE_TITLE);
		intent.putExtra("title", item.title);
		startActivityForResult(intent, 9001);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_mind;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		// bindViews needs the root inflated from getLayoutId's layout; the click and refresh
		// handlers below rely on the fields it sets.
		bindViews(view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registering here and unregistering in onDestroyView ties event delivery to the view's
		// lifetime, so onEventMainThread runs only while mySpaceGroup exists.
		EventBus.getDefault().register(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * 如果用户登陆成功，则自动加载我的频道空间
	 * @param loginStateEvent
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(LoginStateEvent loginStateEvent) { 
		// Only TYPE_LOGIN reloads the list; other event types leave it as shown. ThreadMode.MAIN
		// delivers the event on the UI thread, where views can be changed.
		if(loginStateEvent.type == LoginStateEvent.TYPE_LOGIN){
			loadMySpace();
		}
	}
	
	/**
	 * Posts the user token and replaces the static MainActivity.mySpace cache with the parsed
	 * response. It then shows the rows or hides the group. A failure only logs, so the cache stays
	 * as it was; if it was null, the next bindViews fetches again.
	 */
	public void loadMySpace() {
		Logger2.logInfo("MindFragment", "loadMyspace ");
		RequestParams params = new RequestParams();
		if (getNanduApplication() != null) {
			// An empty token is sent when the application object is unavailable.
			params.put("token", getNanduApplication().getUserToken());
		} else {
			params.put("token", "");
		}
		Logger2.logInfo("MindFragment", "params = " + params.toString());
		NanduClient.post("https://api.newsapp.example/friends.php?m=Myspace&a=lists", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Logger2.logInfo("MindFragment", "onSuccess");
						// When context is null, the response is dropped without parsing or
						// touching views.
						if (context != null) {
							try {
								String content = new String(responseBody, "utf-8");
								MainActivity.mySpace = MySpaceBean
										.getBean(content);
								if (MainActivity.mySpace.data != null
										&& MainActivity.mySpace.data.size() > 0) {
									showMySpaceItems(mySpaceGroup);
								} else {
									mySpaceGroup.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Logger2.logInfo("MindFragment", "onFailure");
					}
				});
	}

	private void updateInputFocus(int focus) {
		if (focus == R.id.et_activity_login_name) {
			phoneIcon.setImageResource(R.drawable.icon_input_phone_on);
			lockIcon.setImageResource(R.drawable.icon_lock_off);
			nameUnderline.setImageResource(R.color.tv_color_red);
			passwordUnderline.setImageResource(R.color.gap_bar_color);
			passwordUnderline.setVisibility(View.INVISIBLE);
		} else if (focus == R.id.et_activity_login_password) {
			phoneIcon.setImageResource(R.drawable.icon_input_phone_off);
			lockIcon.setImageResource(R.drawable.icon_lock_on);
			passwordUnderline.setImageResource(R.color.tv_color_red);
			nameUnderline.setImageResource(R.color.gap_bar_color);
			passwordUnderline.setVisibility(View.VISIBLE);
		}
	} 

	/**
	 * Looks up the views, sizes the icons, attaches this fragment as the click listener, and shows
	 * or hides the live entry and the space list.
	 */
	private void bindViews(View view) {
		try {
			notLoggedInLayout = (RelativeLayout) view
					.findViewById(R.id.rl_isnotLogin);

			beforeLoginLayout = (LinearLayout) view
					.findViewById(R.id.ll_before_login);
			ImageView phoneLoginView = (ImageView) view
					.findViewById(R.id.iv_phone);
			ImageView wechatLoginView = (ImageView) view
					.findViewById(R.id.iv_wechat);
			final ImageView weiboLoginView = (ImageView) view
					.findViewById(R.id.iv_weibo);
			final ImageView qqLoginView = (ImageView) view
					.findViewById(R.id.iv_qq);
			final TextView registerView = (TextView) view
					.findViewById(R.id.tv_register_new_user);

			loggedInLayout = (RelativeLayout) view.findViewById(R.id.rl_isLogin);
			avatarView = (CircleImageView) view
					.findViewById(R.id.iv_user_header_pic);
			nameView = (TextView) view.findViewById(R.id.tv_name);
			descView = (TextView) view.findViewById(R.id.tv_desc);
			LinearLayout favLayout = (LinearLayout) view
					.findViewById(R.id.ll_fav);
			LinearLayout hisLayout = (LinearLayout) view
					.findViewById(R.id.ll_his);
			LinearLayout fkLayout = (LinearLayout) view
					.findViewById(R.id.ll_feekback);
			LinearLayout zhiboLayout = (LinearLayout) view
					.findViewById(R.id.ll_zhibo);
			LinearLayout styleLayout = (LinearLayout) view
					.findViewById(R.id.ll_style);
			mySpaceGroup = (LinearLayout) view
					.findViewById(R.id.ll_myspace_group);
			ImageView favIconView = (ImageView) view.findViewById(R.id.iv_fav);
			ImageView hisIconView = (ImageView) view.findViewById(R.id.iv_his);
			ImageView fkIconView = (ImageView) view
					.findViewById(R.id.iv_feekback);
			ImageView zhiboIconView = (ImageView) view
					.findViewById(R.id.iv_zhibo);
			ImageView styleIconView = (ImageView) view
					.findViewById(R.id.iv_style);

			// Icons are square, with a side of 0.0777… (7/90) of AppConstants.screenWidth. For
			// example, 1080 gives (int) 84.0 = 84 px.
			int iconWidth = (int) (AppConstants.screenWidth * 0.07777777777777778);
			int iconHeight = (int) (AppConstants.screenWidth * 0.07777777777777778);
			iconLayoutParams = new LinearLayout.LayoutParams(iconWidth,
					iconHeight);
			favIconView.setLayoutParams(iconLayoutParams);
			hisIconView.setLayoutParams(iconLayoutParams);
			fkIconView.setLayoutParams(iconLayoutParams);
			zhiboIconView.setLayoutParams(iconLayoutParams);
			styleIconView.setLayoutParams(iconLayoutParams);

			phoneLoginView.setOnClickListener(this);
			wechatLoginView.setOnClickListener(this);
			weiboLoginView.setOnClickListener(this);
			qqLoginView.setOnClickListener(this);
			registerView.setOnClickListener(this);
			loggedInLayout.setOnClickListener(this);
			favLayout.setOnClickListener(this);
			hisLayout.setOnClickListener(this);
			fkLayout.setOnClickListener(this);
			styleLayout.setOnClickListener(this);
			notLoggedInLayout.setOnClickListener(this);
			zhiboLayout.setOnClickListener(this);

			// The live entry is shown only when initInfo, data and perm all exist and perm.lvb is
			// nonzero; any missing link hides it.
			View zhiboGroup = view.findViewById(R.id.zhibo);
			if(MainActivity.initInfo == null
					|| MainActivity.initInfo.data == null
					|| MainActivity.initInfo.data.perm == null
					|| MainActivity.initInfo.data.perm.lvb == 0 ){
				zhiboGroup.setVisibility(View.GONE);
			}else{
				zhiboGroup.setVisibility(View.VISIBLE);
			}
			// The space list is loaded or shown only when versionCode is above 203. A cached list
			// is reused, and a network fetch happens only if none exists yet.
			if (AppConstants.versionCode > 203) {
				if (MainActivity.mySpace == null) {
					loadMySpace();
				} else if (MainActivity.mySpace.data != null
						&& MainActivity.mySpace.data.size() > 0) {
					showMySpaceItems(mySpaceGroup);
				} else {
					mySpaceGroup.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			// Any exception stops binding at that point and is printed; fields assigned after it
			// stay unset.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		// Dispatches by view id to the listeners registered in bindViews; ids not listed fall
		// through to default and do nothing.
		switch (view.getId()) {
		case R.id.iv_phone:
			openLoginScreen();
			break;
		case R.id.iv_wechat:
			checkActivity(133);
			break;
		case R.id.iv_weibo:
			checkActivity(122);
			break;
		case R.id.iv_qq:
			checkActivity(111);
			break;
		case R.id.tv_register_new_user:
			openRegister();
			break;
		case R.id.rl_isnotLogin:
			openLogin();
			break;
		case R.id.rl_isLogin:
			ShareStatistics.recordEvent(context, "User_information_visit");
			openUserInfo();
			break;
		case R.id.ll_zhibo:
			// Both checks must pass, and && short-circuits: when audio is missing, only audio is
			// requested and the camera check is skipped. So a first tap may ask for audio, a
			// second tap for the camera, and a third tap opens the publisher.
			if (checkPermission(Manifest.permission.RECORD_AUDIO, "录音",130,true)
					&& checkPermission(Manifest.permission.CAMERA, "照相机",131,true)) {
				openLivePublisher();
			}
			break;
		case R.id.ll_fav:
			ShareStatistics.recordEvent(context, "User_collection_visit");
			// The statistics event is recorded before the login check, so it counts even when the
			// user is sent to login instead.
			if(getNanduApplication().isLoggedIn()){
				openFavorites(TYPE_FAVORITE);
			}else{
				openLogin();
			}
			break;
		case R.id.ll_his:
			ShareStatistics.recordEvent(context, "User_history_visit");
			if(getNanduApplication().isLoggedIn()){
				openHistory();
			}else{
				openLogin();
			}
			break;
		case R.id.ll_style:
			ShareStatistics.recordEvent(context, "User_style_visit");
			openStyle();
			break;
		case R.id.ll_feekback:
			ShareStatistics.recordEvent(context, "User_feedback_visit");
			openFeedback();
			break;
		default:
			break;
		}
	}

	private void openLivePublisher() {
		startActivity(new Intent(context, LivePublisherActivity.class));
	}

	private void loadWallet() {
		if (!loading) {
			RequestParams params = new RequestParams();
			if (getNanduApplication() != null) {
				params.put("token", getNanduApplication().getUserToken());
			} else {
				params.put("token", "");
			}
			((MainActivity) context)
					.showProgressDialog(R.string.str_dialog_loading);
			Logger2.logInfo("MindFragment", "startMoney url = https://api.newsapp.example/friends.php?m=Wallet&a=index&"
					+ params.toString());
			NanduClient.post("https://api.newsapp.example/friends.php?m=Wallet&a=index", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (context != null) {
								try {
									String content = new String(responseBody, "UTF-8");
									Logger2.logInfo("MindFragment", "getNewsDesc content = "
											+ content);
									NewsContentBean bean = NewsContentBean.getBean(content);
									// A null bean shows the generic parse-error toast, a nonzero
									// errcode shows the server's errmsg (falling back to the same
									// string), and zero opens the money screen with docid,
									// imgstyle and url.
									if (bean == null) {
										showToast(R.string.gson_error);
									} else if (bean.errcode != 0) {
										((MainActivity) context)
										.showToastWithDefault(bean.errmsg,
												R.string.gson_error);
									} else {
										Logger2.logInfo("MindFragment", "----" + bean.errmsg);

										Intent intent = new Intent(context,
												MoneyOrRewardActivity.class);

										intent.putExtra("docid", bean.data.docid);
										intent.putExtra("type", bean.data.imgstyle);
										intent.putExtra("data",
												bean.data.url);
										intent.putExtra("titleType", MoneyOrRewardActivity.TITLE_TYPE_MONEY);
										startActivity(intent);
									}
								} catch (Exception e) {
									e.printStackTrace();
									showToast(R.string.gson_error);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (context != null) {
								showToast(R.string.network_error);
							}
						}

						@Override
						public void onFinish() {
							// Runs after success or failure, so the dialog always closes and
							// loading resets while context is present.
							super.onFinish();
							if (context != null) {
								((MainActivity) context).closeProgressDialog();
								loading = false;
							}
						}
					});
		}
	}

	private void openLogin() {
		// Uses a result request with code 9001, whereas openLoginScreen starts the same activity
		// without a result but with a slide-up animation.
		startActivityForResult(new Intent(context, LoginActivity.class),
				9001);
		
	}

	private void openFavorites(int favType) {
		Intent intent =new Intent(context,FavOrHisOrActActivity.class);
		intent.putExtra("Type_Name", favType);
		startActivity(intent);
	}

	private void openHistory() {
		startActivity(new Intent(context, HistoryMainActivity.class));
	}

	private void checkStoragePermissions(boolean needNetwork) {
		// All three of read storage, write storage and camera must be granted before the comments
		// screen opens. Otherwise they are requested together under code 2, and nothing opens in
		// this call.
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(context,
								Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(context,
								Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			openComments(needNetwork);

		} else {

			String[] permissions = new String[] {
					Manifest.permission.CAMERA,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE };
			ActivityCompat.requestPermissions(getActivity(), permissions,
					2);

		}
	}

	private void openFeedback() {
		Intent intent = new Intent(context, WebActivity.class);
		String url = "http://feedback.example/form";

		intent.putExtra("url", url);
		intent.putExtra(AppConstants.copyrightExtraKey, true);
		startActivity(intent);
	}
	private void openStyle(){
		Intent intent = new Intent(context, StyleActivity.class);
		String url = "http://feedback.example/form";
		intent.putExtra("url", url);
		intent.putExtra(AppConstants.copyrightExtraKey, true);
		startActivity(intent);
	}
	private void openComments(Boolean needNetwork) {
		Intent intent = new Intent(context, CommentsFeedbackActivity.class);
		startActivity(intent);
	}

	private void openUserInfo() {

		Intent intent = new Intent(context, UserInfoActivity.class);

		// Started through context rather than the fragment, so no result returns to this fragment.
		context.startActivity(intent);
	}

	private void openLoginScreen() {
		startActivity(new Intent(context, LoginActivity.class));
		// Called right after startActivity so the login screen enters from the bottom.
		getActivity().overridePendingTransition(R.anim.in_from_bottom,
				R.anim.out_to_bottom);
	}

	private void openRegister() {
		Intent intent = new Intent(context, RegisterActivityA.class);
		context.startActivity(intent);
	}

	/**
	 * check if user logged in.
	 */
	public void checkLoginState() {
		Logger2.logInfo("MindFragment", "checkIfLogin");
		// Returns before touching rootView or any bound field when isAddActivity() reports false.
		if (!isAddActivity()) {
			return;
		}
		boolean isLogin = getNanduApplication().isLoggedIn();

		final View zhiboGroup = rootView.findViewById(R.id.zhibo);
		if (isLogin) {
			// 初始化多媒体摄像器材权限
			if(MainActivity.initInfo == null || MainActivity.initInfo.data == null
					|| MainActivity.initInfo.data.perm == null
					|| MainActivity.initInfo.data.perm.lvb == 0 ){
				zhiboGroup.setVisibility(View.GONE);
			}else{
				// On API 23 and later, a missing camera or audio grant requests both at once with
				// code 151 through the activity. That result goes to the activity, not to this
				// fragment's handler, which only acts on 130 and 131. The entry is shown whatever
				// the grant outcome.
				if (Build.VERSION.SDK_INT >= 23) {
					int state1 = context.checkSelfPermission(Manifest.permission.CAMERA);
					int state2 = context.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
					if(state1 != PackageManager.PERMISSION_GRANTED || state2 != PackageManager.PERMISSION_GRANTED){
						String[] permissions = new String[] {
								Manifest.permission.CAMERA,
								Manifest.permission.RECORD_AUDIO };
						ActivityCompat.requestPermissions(getActivity(), permissions, 151);
					}
				}
				zhiboGroup.setVisibility(View.VISIBLE); 
			}

			loggedInLayout.setVisibility(View.VISIBLE);
			beforeLoginLayout.setVisibility(View.GONE);
			notLoggedInLayout.setVisibility(View.GONE);
			// Avatar priority: the server avatar, then the third-party avatar, then the built-in
			// drawable. The literal string "null" counts as missing, the same as a null value.
			if(getNanduApplication().getUserAvatar() != null && !getNanduApplication().getUserAvatar().equals("null")){//判断服务器的路径是否没有
				Logger2.logInfo("MindFragment", "服务器:"+getNanduApplication().getUserAvatar());
				imageLoader.displayImage(getNanduApplication().getUserAvatar(), avatarView, imgNoOptions);
			}else if(getNanduApplication().getThirdUserAvatar() != null && !getNanduApplication().getThirdUserAvatar().equals("null") ){//判断第三方的路径是否没有

				Logger2.logInfo("MindFragment", "第三方："+getNanduApplication().getThirdUserAvatar());
				imageLoader.displayImage(getNanduApplication().getThirdUserAvatar(), avatarView, imgNoOptions);
				
			}else{//都没有
				Logger2.logInfo("MindFragment", "什么都没有");
				avatarView.setImageResource(R.drawable.icon140_avatar);
			}
			
			nameView.setText(getNanduApplication().getUserName());
			descView.setText("还没有数据");
			// The placeholder text is set and then hidden, so the description never shows here.
			descView.setVisibility(View.GONE);
		} else {
			// Logged out, only notLoggedInLayout is visible; beforeLoginLayout is hidden in both
			// branches.
			loggedInLayout.setVisibility(View.GONE);
			beforeLoginLayout.setVisibility(View.GONE);
			notLoggedInLayout.setVisibility(View.VISIBLE);
			zhiboGroup.setVisibility(View.GONE);
		}
	}

	@Override
	protected String getClassName2() {
		return "base_fragment_mind";
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent arg2){
		super.onActivityResult(requestCode, resultCode, arg2);
		// Results from login and space items (code 9001) are only logged; the login event, not
		// this callback, triggers the reload.
		Logger2.logInfo(TAG, "onActivityrequestCode:"+requestCode+"------onActivityresultCode:"+resultCode);
	}
 
	public void checkActivity(int id)
	{
		try {
			MainActivity activity = (MainActivity) context;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	


	/**
	 * Returns true only below API 23 or when the permission is already granted; otherwise it
	 * returns false, and the caller must be invoked again after the user acts. Trace: first call,
	 * not granted, so it is added to the set and requested. After a denial with rationale true, it
	 * is requested again. With rationale false, the settings dialog appears. needAudio decides
	 * whether the dialog's positive button opens settings; the toast shows either way.
	 */
	private boolean checkPermission(String permission,final String name, int requestCode,
			final boolean needAudio) {
		boolean getPermission = true;
		if (Build.VERSION.SDK_INT >= 23) {
			int state = context.checkSelfPermission(permission);

			Logger2.logInfo("LivePublisherActivity", permission + "权限 state="
					+ state);
			if (state != PackageManager.PERMISSION_GRANTED){
				Logger2.logInfo("LivePublisherActivity", "申请权限:"+permission);
				// If no rationale is due after an earlier request, the permission may have been
				// denied with "don't ask again". Then a dialog pointing to app settings is shown
				// instead of the system prompt.
				if (requestedPermissions.contains(permission)
						&& !shouldShowRequestPermissionRationale(permission)) {
					showPermissionDialog(getResources().getString(
							R.string.str_permission_msg, name),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Logger2.logInfo("LivePublisherActivity",
											"申请权限B");
									Toast.makeText(context,
											R.string.str_camera_can_not_use,
											Toast.LENGTH_LONG).show();
									if (needAudio) {
										openAppSettings(name); 
									}
								}
							}, null);
					getPermission = false;
				} else {
					requestedPermissions.add(permission);
					// Requested through the fragment, so the answer arrives in this fragment's
					// onRequestPermissionsResult under 130 or 131.
					requestPermissions(new String[] { permission }, requestCode);
					getPermission = false;
				}
			}
		}
		
		return getPermission;
	}

	private void showPermissionDialog(String msg,
			DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {

		// name fills the str_permission_msg format in the message. A null negative listener leaves
		// the cancel button to simply dismiss the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(context, R.style.AlertDialogCustom))
				.setMessage(msg)
				.setPositiveButton(R.string.string_nd_setting, positiveListener)
				.setNegativeButton(R.string.nd_cancel, negativeListener)
				.create();
		alertDialog.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Empty arrays carry no decision, so the method returns before indexing element 0.
		if(grantResults == null || grantResults.length == 0){
			return;
		}
		Logger2.logInfo("LivePublisherActivity", "onRequestPermissionsResult requestCode="+requestCode);
		// Each request here carries a single permission, so only grantResults[0] is read. A grant
		// does nothing further, and the user taps again to continue.
		if (requestCode == 130) {
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(context, R.string.str_camera_can_not_use,
						Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == 131) {
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(context, R.string.str_camera_can_not_use,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Shows an explanatory toast, then opens this app's system details screen so the user can
	 * grant the permission by hand.
	 */
	private void openAppSettings(String name) {
		Toast.makeText(context, R.string.str_audio_msg, Toast.LENGTH_LONG)
				.show();
		Intent intent = new Intent();
		// NEW_TASK lets the settings screen start from the plain context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The two version branches together cover every SDK level. Level 9 and later use the app
		// details action with a package URI; older levels use the settings component with a
		// package-name extra.
		if (Build.VERSION.SDK_INT >= 9) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", context.getPackageName(),
					null));
		} else if (Build.VERSION.SDK_INT <= 8) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName",
					context.getPackageName());
		}

		// If no activity handles the intent, a toast naming the permission is shown instead of
		// crashing.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context,
					getString(R.string.str_permission_can_not_go, name),
					Toast.LENGTH_LONG).show();
		}
	}
}
