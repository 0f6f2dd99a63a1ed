/*
 * Central table of shared values: storage paths under the external storage root, SharedPreferences
 * key names, broadcast actions, intent extra keys and server endpoint URLs. Fields that are not
 * final, such as versionName, the two lists, the screen and menu sizes, AD_WAIT and some keys, can
 * be overwritten by any code at runtime. Everything final is fixed when the class loads, so the
 * storage paths and mounted check are computed once and do not follow later storage changes.
 * Several endpoint URLs end in "&", "/id/" or "/keyword/", so callers append parameters or an id
 * directly.
 */
package com.tallario.utils;

import android.os.Environment;

import java.io.File;
import java.util.List;

/**
 * 应用常量
 */
public class Constants {
	
	
	/**
	 * Not final, so it can be reassigned at runtime and is not a compile-time constant.
	 */
	public static String versionName ="1.1.0";
	
	/**
	 * Null until some code assigns it; readers must check before use.
	 */
	public static List<String> zans;
	public static List<String> like;
	
	
	public static int MenuWidth = 180;
	/**
	 * Stays 0 until some code stores the measured screen size here and in screenHeight.
	 */
	public static int screenWidth;
	public static int screenHeight;
	
	/**
	 * Milliseconds: 5 * 1000 gives 5000, a five-second wait.
	 */
	public static int AD_WAIT = 5 * 1000;
	/**
	 * Final and false, so it cannot be switched on at runtime.
	 */
	public static final boolean logged = false;
	/**
	 * Checked once at class initialisation by comparing the external storage state with
	 * MEDIA_MOUNTED; a card mounted or removed later does not change it.
	 */
	public static final boolean SDCARD_IS_EXIST = Environment
			.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	/**
	 * Root for the other paths below, and it ends with a separator so the sub-folder names can be
	 * appended directly.
	 */
	public static final String APP_PATH = Environment.getExternalStorageDirectory() + File.separator +  "nandu" + File.separator;
	/**
	 * Same folder as CACHE_PATH but without the trailing separator.
	 */
	public static final String PORTRAIT_PATH = Environment.getExternalStorageDirectory() + File.separator +  "nandu" + File.separator + "cache";
	public static final String CAMERA_PATH = APP_PATH + "camera" + File.separator;
	public static final String DOWNLOAD_PATH = APP_PATH + "download" + File.separator;
	public static final String CACHE_PATH = APP_PATH + "cache" + File.separator;
	public static final String DATA_PATH = APP_PATH + "data" + File.separator;
	public static final String AD_PATH = APP_PATH + "ad" + File.separator;
	/**
	 * Built on CACHE_PATH and, like the other folder paths, ends in a separator.
	 */
	public static final String NOMEDIA = CACHE_PATH +  ".nomedia" + File.separator;
	/**
	 * Relative name with the same value as FileUtils.IMG_CACHE_DIR; the two must stay equal for
	 * the cache-size and cache-clearing code to look at the same folder.
	 */
	public static final String IMG_CACHE_DIR = "nandu/cache";
	
	
    /**
     * Name of the SharedPreferences file; the SP_KEY values below are key names within it.
     */
    public static final String SP_NAME = "nandu";
    public static final String SP_KEY_USER_UID = "sp_key_user_uid";
    public static final String SP_KEY_USER_NAME = "sp_key_user_name";
    public static final String SP_KEY_USER_MOBILE = "sp_key_user_mobile";
    public static final String SP_KEY_USER_TOKEN = "sp_key_user_token";
    public static final String SP_KEY_USER_AVATAR = "sp_key_user_avatar";
    public final static String SP_KEY_MSG_COUNT = "sp_key_pmsg_count";
    public final static String SP_KEY_PUSH_COUNT = "sp_key_push_count";
    public static final String SP_KEY_PUSH_ENABLED = "sp_key_push_enabled";  // 是否已开启推送
    public static final String SP_KEY_MENU_ID = "sp_key_menu_id";
    public static final String SP_KEY_MENU_NEXTREQ = "sp_key_menu_nextreq";
    public static final String SP_KEY_AD_ID = "sp_key_ad_id";
    public static final String SP_KEY_AD_NEXTREQ = "sp_key_ad_nextreq";
    public static final String sp_cityURL_key = "city_url_flag";// 城市URL地址首字母
    public static final String sp_cityName_key = "city_name_flag";// 城市名称

    public static final String SP_KEY_CITY = "sp_key_city";
    public static final String SP_KEY_ADDR = "sp_key_addr";
    public static final String SP_KEY_LAT = "sp_key_lat";
    public static final String SP_KEY_LNG = "sp_key_lng";

    /**
     * Broadcast action strings; sender and receiver must use the same value.
     */
    public static final String ACTION_BROAD_CAST_COMMENT_COUNT = "action_broad_cast_comment_count";
    public static final String ACTION_BROAD_CAST_LOGIN_LOGOUT = "action_broad_cast_logout";
    public static final String ACTION_BROAD_CAST_LOGIN_SUCCESS = "action_broad_cast_login_success";
    
    public static final String ACTION_PUSH_COUNT_UPDATE = "action_push_count_update";
	
    /**
     * Not final, unlike the other keys, so its value can be reassigned at runtime.
     */
    public static String SP_KEY_ACTIVATE_TOKEN = "sp_key_activate_token";
    
    public static final int RESULT_ACTIVITY_LOGIN_SUCCESS = 0x1b4;

    /**
     * These extra keys are also non-final and so are read at runtime rather than fixed.
     */
    public static String EXTRA_KEY_LOGIN_TYPE = "extra_key_login_type";
    public static String EXTRA_KEY_LOGIN_WEXIN_CODE = "extra_key_login_weixin_code";
    public static String EXTRA_KEY_COPYRIGHT = "extra_key_copyright";
    
    /**
     * Milliseconds: 1000 * 60 * 60 * 24 * 2 = 172,800,000, two days, which still fits in int
     * before widening to long.
     */
    public static final long CHECK_VERSION_UPDATE_INTERVAL = 1000 * 60 * 60 * 24 * 2;
    
    //NetworkAPI Constans
    public static final String API_DEMO_HOST = "http://test.devhost.example";
    
    public static final String API_NDAPP 				= "http://api.portal.example/api.php";
    public static final String API_I_PAPER 				= "http://epaper.portal.example";
    public static final String API_ORDER 				= API_NDAPP + "?m=Subscribe";
    public static final String API_MENU 				= API_NDAPP + "?m=headline&a=nav";
    /**
     * Ends in "&" so callers append further query parameters.
     */
    public static final String API_HOMEPAGE 			= API_NDAPP + "?m=headline&a=index&";
    public static final String API_PHOTO_PAGE 			= API_NDAPP + "?m=album&a=detail&";
    public static final String API_COPY_RIGHT 			= "http://corp.portal.example/app/bq/";
    public static final String API_LBS_ALL 				= API_NDAPP + "?m=LBSLine&a=all";
    public static final String API_LBS 					= API_NDAPP + "?m=LBSLine&a=index";
    public static final String API_FEEDBACK 			= API_NDAPP + "?m=Baoliao&a=receive";
    public static final String API_COMMENTS_FEEDBACK 	= API_NDAPP + "?m=Feedback&a=receive";
    public static final String API_NEWS 				= API_NDAPP + "?m=NewsLine&a=index";
    /**
     * Ends in "/id/" so the article id is appended directly.
     */
    public static final String API_NEW_PAGE 			= API_NDAPP + "?s=/Content/json/id/";
    /**
     * Refers to API_HOST, which is declared further down; the qualified name Constants.API_HOST is
     * needed for that forward reference to compile, and because both are constant strings the full
     * URL is fixed at compile time.
     */
    public static final String API_VERSION 				= Constants.API_HOST  + "/api/home/version";
    public static final String API_WEI 					= API_NDAPP + "?m=Weijuzhen&a=show";
    public static final String API_WEIXINJUZHEN 		= API_NDAPP + "?m=Weijuzhen&a=timeline";

    public static final String API_ALL_ORDERa 			= API_NDAPP + "?m=Subscribe&a=lists";
    /**
     * Same URL as API_MY_ORDERa.
     */
    public static final String API_ORDER_SUBSCRIBE 		= API_NDAPP + "?m=Subscribe&a=myself";
    public static final String API_MY_ORDERa 			= API_NDAPP + "?m=Subscribe&a=myself";
    /**
     * Ends in "/keyword/" so the search term is appended directly.
     */
    public static final String API_SEARCH 				= API_NDAPP + "?s=/Search/keyword/keyword/";
    public static final String API_AD 					= API_NDAPP + "?m=adv&a=startup&platform=android";
    
    
    /**
     * Base for the endpoints below and for API_VERSION above.
     */
    public static final String API_HOST 										= "https://app.portal.example";
	
	/**历史数据获取接口*/
	public static final String API_FAV_GET 										= API_HOST + "/api/favorites/get";
	
	/**历史数据设置接口*/
	public static final String API_FAV_SET 										= API_HOST + "/api/favorites/set";
	
	/**历史数据删除接口*/
	public static final String API_FAV_DEL 										= API_HOST + "/api/favorites/del";
	
	/**话题评论获取*/
	public static final String API_COMMENT_GET 									= API_HOST + "/comment/get";
	
	/**话题评论提交*/
	public static final String API_POST 										= API_HOST + "/comment/post";
	
	/**评论赞*/
	public static final String API_COMMENT_PRAISE 								= API_HOST + "/comment/praise";
	
	/**评论回复*/
	public static final String API_REPLY 										= API_HOST + "/comment/reply";
	
	/**重置密码*/
	public static final String API_RESET_PASSWORD 								= API_HOST + "/user/modify";
	
	/**重置头像*/
	public static final String API_RESET_PORTRAIT								= API_HOST + "/user/modify";

	/**普通用户登录接口*/
	public static final String API_LOGIN 										= API_HOST + "/api/home/login";
	
	/**获取普通用户注册接口*/
	public static final String API_REGISTER 									= API_HOST + "/api/user/register";
	
	/**获取验证码*/
	public static final String API_VERIFIESSMS 									= API_HOST + "/api/home/verifiessms";
	
	/**验证手机号生产的验证码*/
	public static final String API_VERIFYMOBILESMS 								= API_HOST + "/api/home/verifymobilesms";
	
	/**获取普通用户用户信息接口*/
	public static final String API_GET_USERINFO 								= API_HOST + "/api/user/state";
	
	/**获取密码验证码接口*/
	public static final String API_PWDSMS 										= API_HOST + "/document/home/sms";
	
	/**用户密码校验*/
	public static final String API_VERIFYPWDSMS 								= API_HOST + "/api/home/verifypwdsms";
	/**
	 * Shares the "/api/home" prefix with the login and SMS verification endpoints.
	 */
	public static final String API_SMS 											= API_HOST + "/api/home/sms";
	/**获取推送的信息*/
	public static final String API_PUSH_MSG								    = API_HOST + "/api/message/getndmsg";
	/**获取列表总数*/
	public static final String API_PUSH_LIST								    = API_HOST + "/home/pushlist";

	/**腾讯开放平台获取在线用户信息接口*/
	public static final String API_GET_USERINFO_QQ 								= "https://graph.qq.com/user/get_user_info";

	/**新浪微博获取在线用户信息接口*/
	public static final String API_GET_USERINFO_WEIBO 							= "https://api.weibo.com/2/users/show.json";
	
	/**微信获取在线用户信息接口*/
	public static final String API_GET_USERINFO_WEIXIN 							= "https://api.weixin.qq.com/sns/userinfo";
	
	/**微信授权*/
	public static final String API_WEIXIN_GET_CODE 								= "https://api.weixin.qq.com/sns/oauth2/";
	
	/**微信获取获取在线用户信息接口*/
	public static final String API_WEIXIN_GET_USERINFO 							= "https://api.weixin.qq.com/sns/userinfo";
	
	/**点赞保存接口*/
	public static final String API_UPVOTE_SAVE 									= "http://api.portal.example/app.php?s=/Upvote/saveUpvote";
	
	/**点赞获取接口*/
	public static final String API_UPVOTE_GET 									= "http://api.portal.example/app.php?s=/Upvote/getUpvoteByArticle";
	
	/**精彩评论*/
	public static final String API_COMMENT_HOT 									= API_HOST  + "/api/comment/hot";
	
	
	
	// The older web screen's extra: open the page full screen.
	public static final String FULL_SCREEN_EXTRA = "extra_key_full_screen";
}
