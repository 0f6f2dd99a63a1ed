/*
 * Holds app-wide settings as static fields: fixed identifiers, server endpoint URLs,
 * shared-preference and intent-extra key names, broadcast action strings, external storage paths,
 * and mutable process-wide state such as tokens, device data, location, caches and ID lists. Many
 * endpoints are built by appending a query string with m and a parameters to a few base URLs, so
 * they follow their base. Static fields are initialized in textual order when the class first
 * loads, which fixes the storage paths at that moment. The single method keeps a most-recent-first
 * list of search keywords.
 */
package com.tallario.common;

import android.os.Environment;
import android.support.v4.util.ArrayMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppConstants {
	/**
	 * As a static final compile-time constant, its value is copied into every class that reads it.
	 * Changing it, or any other such constant here, therefore requires recompiling those readers,
	 * and the compiler may drop blocks guarded by it while it is false.
	 */
	public static final boolean debugEnabled = false;

	public static final String signatureSeed="=575e5f0f";
	public static final String channelCode="xiaoyu";
	public static final String platformId="78";
	public static final String appId="80";
	public static final String appPackage="com.tallario";

	/**
	 * Non-final static fields like this one start as null, or zero for numeric ones, and are
	 * shared across the whole process, so readers must handle the unset value.
	 */
	public static String pushToken;
	public static final String appShortName="nandu";

	/**
	 * Preference key: the string itself is the storage key, so changing its value leaves
	 * previously saved data unreachable.
	 */
	public static final String cityNameKey="sp_key_city_name";
	public static String packageName;
	
	/**
	 * Must equal the authority of the FileProvider declared for the app, or FileProvider URI
	 * lookups using it fail.
	 */
	public static final String fileProviderAuthority="com.tallario._activity.fileprovider";
	
	public static final String installIdKey="sp_key_install_id";
	public static final String installNameKey="sp_key_install_name";
	public static String pushSource;

	public static String macAddress;
	public static String appName;
	public static String deviceId;
	
	public static String currentMenuId;

	public static String userToken;
	public static String versionName;
	public static String imei;
	public static int versionCode;
	public static double longitude;
	public static double latitude;

	/**
	 * Text sentinel compared as a string, distinct from a Java null reference.
	 */
	public static final String nullMarker="NULL";
	/**
	 * Account and SMS endpoints are complete literal URLs rather than being derived from
	 * appHostUrl, so changing that field does not move them.
	 */
	public static final String smsUrl = "https://app.newsportal.example/api/home/sms";
	public static final String verifyPwdSmsUrl = "https://app.newsportal.example/api/home/verifypwdsms";
	public static final String verifyMobileSmsUrl = "https://app.newsportal.example/api/home/verifymobilesms";
	public static final String verifySmsUrl = "https://app.newsportal.example/api/home/verifiessms";
	public static final String registerUrl = "https://app.newsportal.example/api/user/register";
	public static final String loginUrl = "https://app.newsportal.example/api/home/login";
	public static final String userStateUrl = "https://app.newsportal.example/api/user/state";
	public static final String modifyUserUrl = "https://app.newsportal.example/api/user/modify";
	public static final String modifyUserAltUrl = "https://app.newsportal.example/api/user/modify";
	public static final String pushListUrl="https://app.newsportal.example/home/pushlist";
	public static final String getNdMsgUrl="https://app.newsportal.example/api/message/getndmsg";
	
	/**
	 * Paper pages are offered over both https and plain http, and callers choose which field to
	 * use.
	 */
	public static final String ipaperHttpsUrl = "https://ipaper.newsportal.example/ipaper";
	public static final String ipaperHttpUrl = "http://ipaper.newsportal.example/ipaper";
	public static final String h5ServiceUrl="http://h5.newsportal.example/h5/v18/service/";
	
	public static final String versionUrl="https://app.newsportal.example/api/home/version";
	public static final String apiUrl="https://newsapp.newsportal.example/api.php";
	public static final String baoliaoReceiveUrl="https://newsapp.newsportal.example/api.php?m=Baoliao&a=receive";
	public static final String friendsSidebarUrl="https://api.newsapp.newsportal.example/friends.php?m=Zone&a=sidebar";
	public static final String feedbackReceiveUrl="https://app.newsportal.example?m=Feedback&a=receive";
	/**
	 * Ends with the id path segment, so callers append the content id directly; appending 123, for
	 * example, makes the path end in /id/123.
	 */
	public static final String contentJsonUrl="https://newsapp.newsportal.example/api.php?s=/Content/json/id/";
	public static final String testHostUrl="http://newsapp.test.devhost.example";
	public static final String documentSmsUrl="https://app.newsportal.example/document/home/sms";
	/**
	 * The trailing & lets callers append further key=value pairs without adding a separator.
	 */
	public static final String albumDetailUrl="https://newsapp.newsportal.example/api.php?m=album&a=detail&";
	public static final String bqPageUrl="http://corp.newsportal.example/newsapp/bq";
	public static final String mikeCrmUrl="http://www.mikecrm.com/mGty3g";
	
	/**
	 * Some of these page URLs end in a slash and some do not, so code that appends a path must
	 * match the field it uses.
	 */
	public static final String xyPageUrl="http://corp.newsportal.example/newsapp/xy";
	public static final String ysPageUrl="http://corp.newsportal.example/newsapp/ys/";
	public static final String ffxzPageUrl="http://corp.newsportal.example/newsapp/ffxz/";
	//dir
	public static String externalDataDir= Environment.getExternalStorageDirectory()+File.separator+"com.tallario"+File.separator;
	/**
	 * Both base directories are computed once at class load from the external storage root, each
	 * ending in a separator. For example, a root of /storage/emulated/0 gives
	 * /storage/emulated/0/com.tallario/ and /storage/emulated/0/com.tallario/cache/. They are
	 * non-final, but the paths below were concatenated at load time and keep the old value if
	 * either base is reassigned.
	 */
	public static String externalCacheDir=Environment.getExternalStorageDirectory()+File.separator+"com.tallario"+File.separator+"cache"+File.separator;

	/**
	 * Relies on externalDataDir already holding its value, which static initialization in textual
	 * order guarantees. Because externalDataDir is not a constant, these paths are computed at
	 * runtime rather than inlined.
	 */
	public static final String cameraDir=externalDataDir+"camera"+File.separator;
	public static final String downloadDir= externalDataDir+"download"+File.separator;
	public static final String infoDir= externalDataDir+"inf"+File.separator;
	public static final String baoliaoDir= externalCacheDir+"baoliao"+File.separator;
	/**
	 * Relative names ending in a separator, meant to be appended to a base directory; noMediaName
	 * also carries that trailing separator.
	 */
	public static final String dataDirName= "data"+File.separator;
	public static final String adDirName= "ad"+File.separator;
	public static final String noMediaName= ".nomedia"+File.separator;
	
	//key
	public static final String userTokenKey= "sp_key_user_token";
	/**
	 * Two key fields sharing the same value would read and write the same stored entry, so each
	 * value must stay unique.
	 */
	public static final String userUidKey= "sp_key_user_uid";
	public static final String userNameKey= "sp_key_user_name";
	public static final String loginStateKey= "sp_key_user_login_state";
	
	public static final String userMobileKey= "sp_key_user_mobile";
	public static final String userAvatarKey= "sp_key_user_avatar";
	public static final String thirdUserAvatarKey= "sp_key_third_user_avatar";
	
	public static final String meKey= "sp_key_me";
	public static final String noticeKey= "sp_key_notice";
	public static final String pushEnabledKey= "sp_key_push_enabled";
	public static final String webviewFontSizeKey= "sp_key_webview_font_size";
	public static final String pushCountKey= "sp_key_push_count";
	
	public static final String liveOrientationKey= "sp_key_live_orientation";
	public static final String liveCamKey= "sp_key_live_cam";
	
	public static final String pmsgCountKey= "sp_key_pmsg_count";
	
	public static final String adIdKey= "sp_key_ad_id";
	public static final String adNextReqKey= "sp_key_ad_nextreq";
	
	public static final String firstRunPermissionKey= "sp_key_first_run_permission";
	
	public static final String menuIdKey= "sp_key_menu_id";
	public static final String menuNextReqKey= "sp_key_menu_nextreq";
	
	/**
	 * Unlike the surrounding keys, this one is not final, so it is not inlined into other classes
	 * and can be reassigned at runtime.
	 */
	public static String activateTokenKey= "sp_key_activate_token";
	
	/**
	 * These two keys use upper-case names rather than the sp_key_ prefix used by the other
	 * preference keys.
	 */
	public static final String checkVersionWarmTimeKey= "CHECK_VERSION_WARM_TIME";
	public static final String checkPermissionWarmTimeKey= "CHECK_PERMISSION_WARM_TIME";
	
	/**
	 * Stays 0 until assigned, so code that divides or scales by it must handle the zero case.
	 */
	public static int screenHeight=0;
	
	//BroadCast Action
	public static final String loginSuccessAction = "action_broad_cast_login_success";
	/**
	 * Broadcast senders and receivers match on these exact strings, so a changed value must be
	 * used on both sides.
	 */
	public static final String logoutAction = "action_broad_cast_logout";
	public static final String updateAttentionAction = "action_broad_cast_update_attention";
	public static final String discoveryAction = "action_broad_cast_discovery";
	public static final String sourceDialogAction = "action_broad_cast_sourcedialog";
	public static final String commentCountAction = "action_broad_cast_comment_count";
	public static final String pushCountUpdateAction="action_push_count_update";
	public static final String weixinUserInfoUrl="https://api.weixin.qq.com/sns/userinfo";
	public static final String weiboUserInfoUrl="https://api.weibo.com/2/users/show.json";
	public static final String qqUserInfoUrl="https://graph.qq.com/user/get_user_info";
	public static final String appHostUrl= "https://app.newsportal.example";
	public static final String tabHome = "Home";
	public static final String tabDiscovery = "Discovery";
	public static final String tabTheme = "Theme";
	public static final String tabAuthorZone = "AuthorZone";
	//logo
	public static final String logoUrl="https://m.mp.newsportal.example/Public/Images/newsapp_logo.png";
	/**
	 * Equals 436 in decimal; the permission-result callback must check for this same code to
	 * recognize the answer to its request.
	 */
	public static final int permissionRequestCode=0x01b4;
	//user agent
	public static final String userAgentSuffix= ";nanduApp_android";
	/**
	 * Starts null. The suffix above begins with a semicolon so it can be concatenated directly,
	 * e.g. a base agent "X" becomes "X;nanduApp_android".
	 */
	public static String userAgent;

	public static String loginTypeExtraKey= "extra_key_login_type";
	public static String weixinLoginCodeExtraKey= "extra_key_login_weixin_code";
	
	public static String defaultCity="广州";
	/**
	 * Not created in this class, so it is null until assigned and readers must check it before
	 * use.
	 */
	public static Map<String, Integer> badgeCounts;
	public static String copyrightExtraKey= "extra_key_copyright";
	public static String feedbackExtraKey= "extra_key_feedback";
	/**
	 * These lists start null; only recentSearches is created on demand, by pushRecentSearch.
	 */
	public static List<String> favoriteIds;
	public static List<String> followedIds;
	public static List<String> blockedIds;
	public static List<String> searchHistory;
	public static List<String> recentSearches;
	public static int sessionCounter;
	public static int refreshInterval;
	/**
	 * Created eagerly, unlike the lists above. ArrayMap does no synchronization, so writers on
	 * different threads need their own locking.
	 */
	public static ArrayMap<String, Boolean> booleanCache = new ArrayMap<String, Boolean>();
	public static ArrayMap<String, Integer> integerCache = new ArrayMap<String, Integer>();

    public static int screenWidth;
	public static final String weixinOauthUrl="https://api.weixin.qq.com/sns/oauth2/";
	public static final String weixinUserInfoApiUrl="https://api.weixin.qq.com/sns/userinfo";
	/**
	 * 24*3600 is evaluated as an int and then widened by the 1000L factor, giving 86,400,000;
	 * threeDaysMillis likewise gives 259,200,000.
	 */
	public static final long oneDayMillis=24*3600*1000L;
	public static final long threeDaysMillis=3*24*3600*1000L;
	/**
	 * Base for most endpoints below, each of which appends a query string with m and a parameters.
	 * The ? is already present in every derived URL, so callers adding parameters must join them
	 * with &.
	 */
	public static final String friendsApiUrl="https://api.newsapp.newsportal.example/friends.php";
	public static final String reportingUrl=friendsApiUrl+"?m=Reporting&a=ar";
	public static final String startupAdUrl=friendsApiUrl+"?m=Adv&a=startup";
	/**
	 * Written out in full over plain http rather than derived from friendsApiUrl, so it does not
	 * follow changes to that base.
	 */
	public static final String appOpenAdUrl="http://api.newsapp.newsportal.example/friends.php?m=Home&a=appopenAd";
	public static final String mySpaceListsUrl=friendsApiUrl+"?m=Myspace&a=lists";
	public static final String homeNavPostUrl=friendsApiUrl+"?m=Home&a=navpost";
	public static final String zoneIndexUrl=friendsApiUrl+"?m=Zone&a=index";
	public static final String docCleanViewlogUrl=friendsApiUrl+"?m=Doc&a=cleanViewlog";
	public static final String walletIndexUrl=friendsApiUrl+"?m=Wallet&a=index";
	public static final String qrScanUrl=friendsApiUrl+"?m=QR&a=scan";
	public static final String qrLoginUrl=friendsApiUrl+"?m=User&a=qrdologin";
	public static final String discoverLiveNewsUrl=friendsApiUrl+"?m=Discover&a=livenews";

	public static final String witnessPraiseUrl=friendsApiUrl+"?m=Witness&a=praiseMsg";
	public static final String witnessMsgPhoneUrl=friendsApiUrl+"?m=Witness&a=msgPhone";
	public static final String witnessMyMsgUrl=friendsApiUrl+"?m=Witness&a=myMsg";
	public static final String witnessReceiverTestUrl=friendsApiUrl+"?m=Witness&a=receiverTest";
	public static final String witnessSelectedReceiversUrl=friendsApiUrl+"?m=Witness&a=selectedReceivers";
	public static final String witnessH5ContentUrl=friendsApiUrl+"?m=Witness&a=h5Content";
	public static final String witnessDelMsgUrl=friendsApiUrl+"?m=Witness&a=delMsg";

	public static final String docShareUrl=friendsApiUrl+"?m=Doc&a=share";
	public static final String reportIndexUrl=friendsApiUrl+"?m=Report&a=index";
	public static final String docUpdateVideoPlayNumUrl=friendsApiUrl+"?m=Doc&a=updateVideoplaynum";
	public static final String homeVideoUrl=friendsApiUrl+"?m=Home&a=video";
	public static final String homeLiveNewsUrl=friendsApiUrl+"?m=Home&a=livenews";
	public static final String witnessIndexUrl=friendsApiUrl+"?m=Witness&a=index";
	/**
	 * Second base, for messaging and upload endpoints, built the same way as those on
	 * friendsApiUrl.
	 */
	public static final String msgHostUrl="https://api.newsapp.newsportal.example/msg.php";
	public static final String singleChatSendUrl=msgHostUrl+"?m=SingleChat&a=send";
	public static final String singleChatMsgListUrl=msgHostUrl+"?m=SingleChat&a=msgList";
	public static final String singleChatListUrl=msgHostUrl+"?m=SingleChat&a=chatList";
	public static final String singleChatBlockUrl=msgHostUrl+"?m=SingleChat&a=block";
	public static final String singleChatBlockListUrl=msgHostUrl+"?m=SingleChat&a=blocklist";
	public static final String uploadPicUrl=msgHostUrl+"?m=UploadRes&a=pic";
	public static final String liveChatSendUrl=msgHostUrl+"?m=LiveChat&a=send";

	//Thinktank
	public static final String thinktankNavUrl=friendsApiUrl+"?m=Thinktank&a=nav";
	/**
	 * These two use separate hosts and are not derived from friendsApiUrl.
	 */
	public static final String thinktankFeedbackUrl="http://m.mp.newsportal.example/uncache.php?m=Thinktank&a=feedback";
	public static final String thinktankH5IndexUrl="http://h5.newsportal.example/index.php?m=Thinktank&a=index";

	public static final String lvbTagUrl=friendsApiUrl+"?m=LVB&a=tag";
	public static final String lvbIsContinueUrl=friendsApiUrl+"?m=LVB&a=iscontinue";
	public static final String witnessSendMsgUrl=friendsApiUrl+"?m=Witness&a=sendMsg";
	public static final String lvbCreateUrl=friendsApiUrl+"?m=LVB&a=create";
	public static final String lvbStopUrl=friendsApiUrl+"?m=LVB&a=stop";
	public static final String lvbLiveUrl=friendsApiUrl+"?m=LVB&a=live";

	public static final String appInitUrl=friendsApiUrl+"?m=App&a=init";
	public static final String appLinkUrl=friendsApiUrl+"?m=App&a=applink";

	public static final String homeStartSurveyUrl=friendsApiUrl+"?m=Home&a=startSurvey";
	public static final String tagListUrl=friendsApiUrl+"?m=Tag&a=tagList";
	public static final String tagIndexUrl=friendsApiUrl+"?m=Tag&a=index";
	public static final String tagDetailUrl=friendsApiUrl+"?m=Tag&a=detail";
	public static final String favorPostUrl=friendsApiUrl+"?m=Favor&a=post";
	public static final String favorCancelUrl=friendsApiUrl+"?m=Favor&a=cancel";
	public static final String docPraiseUrl=friendsApiUrl+"?m=Doc&a=praise";
	public static final String docPraiseAltUrl=friendsApiUrl+"?m=Doc&a=praise";

	public static final String favorListUrl=friendsApiUrl+"?m=Favor&a=lists";
	public static final String activityMyListUrl=friendsApiUrl+"?m=Activity&a=mylist2";
	public static final String subscribeIndexUrl=friendsApiUrl+"?m=Subscribe&a=index";
	public static final String subscribeListsUrl=friendsApiUrl+"?m=Subscribe&a=lists";

	public static final String zoneFollowAltUrl=friendsApiUrl+"?m=Zone&a=follow";
	public static final String zoneUnfollowAltUrl=friendsApiUrl+"?m=Zone&a=unfollow";
	//ThinkTank
	public static final String thinktankReportUrl=friendsApiUrl+"?m=Thinktank&a=report";
	public static final String thinktankListByCateUrl=friendsApiUrl+"?m=Thinktank&a=getListBycateid";
	public static final String thinktankReportDetailUrl=friendsApiUrl+"?m=Thinktank&a=reportDetail";
	public static final String thinktankSubmitOrderUrl=friendsApiUrl+"?m=Thinktank&a=submitOrder";
	public static final String thinktankUserOrderUrl=friendsApiUrl+"?m=Thinktank&a=userOrder";
	public static final String thinktankCommentListUrl=friendsApiUrl+"?m=Thinktank&a=commemtList";
	public static final String thinktankSubmitCommentUrl=friendsApiUrl+"?m=Thinktank&a=submitComment";
	public static final String zoneSearchUrl=friendsApiUrl+"?m=Zone&a=search";
	public static final String docSearchUrl=friendsApiUrl+"?m=Doc&a=search";

	public static final String discoverIndexUrl=friendsApiUrl+"?m=Discover&a=index";
	public static final String discoverPageUrl=friendsApiUrl+"?m=Discover&a=page";
	public static final String docDetailUrl=friendsApiUrl+"?m=Doc&a=detail";
	public static final String docInfoUrl=friendsApiUrl+"?m=Doc&a=info";
	public static final String docViewlogUrl=friendsApiUrl+"?m=Doc&a=viewlog";
	public static final String docPushlogUrl=friendsApiUrl+"?m=Doc&a=pushlog";
	public static final String zoneGroupUrl=friendsApiUrl+"?m=Zone&a=group";
	public static final String zoneFollowUrl=friendsApiUrl+"?m=Zone&a=follow";
	public static final String zoneUnfollowUrl=friendsApiUrl+"?m=Zone&a=unfollow";
	public static final String homeNavUrl=friendsApiUrl+"?m=Home&a=nav";
	public static final String zoneSpaceUrl=friendsApiUrl+"?m=Zone&a=space";
	public static final String zoneSpaceInfoUrl=friendsApiUrl+"?m=Zone&a=spaceinfo";
	public static final String zoneRecommendUserUrl=friendsApiUrl+"?m=Zone&a=recommendUser";
	
	/**
	 * Ends with uid=, so the caller appends the user id; docSpaceUrl + "42", for example, ends in
	 * &uid=42.
	 */
	public static final String docSpaceUrl=friendsApiUrl+"?m=Doc&a=space&uid=";
	public static final String commentLatestUrl=friendsApiUrl+"?m=Comment&a=latest";
	public static final String commentPostUrl=friendsApiUrl+"?m=Comment&a=post";
	public static final String commentPraiseUrl=friendsApiUrl+"?m=Comment&a=praise";
	
	public static final String obscuredValue="MWysLJWZg1Y0EteEni*iIbsrIqdJ4KRGAkgGEH7QCoUfQZdRpL6hkTmIk9ki4thH5ecIKOAZ8hA";
	
	/**
	 * Moves keyword to the front of recentSearches, creating the list on first use. Any equal
	 * entry is removed before inserting at index 0, so a keyword added only through this method
	 * appears once; for example, pushing b onto [a, b] gives [a] and then [b, a]. The list has no
	 * size cap and no synchronization, and a null keyword is stored like any other value.
	 */
	public static void pushRecentSearch(String keyword){
		if(AppConstants.recentSearches==null){
			AppConstants.recentSearches=new ArrayList<String>();
		}
		// remove resolves to the Object overload because keyword is a String, so it deletes the
		// first equal element rather than an index.
		if(AppConstants.recentSearches.contains(keyword)){
			AppConstants.recentSearches.remove(keyword);
		}
		AppConstants.recentSearches.add(0, keyword);
	}
	
}
