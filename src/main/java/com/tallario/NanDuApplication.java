/*
 * Application class that, only when it runs in the process named "com.tallario", sets up the
 * universal image loader with an MD5-named disk cache. It also wraps the shared preferences
 * (through PreferenceUtils) for the welcome-page flag, the article-push switch and the stored
 * login and profile fields, and it loads HTML templates from assets. Login state lives in
 * preference keys: saveLoginData writes the token and uid, isLogined needs both to be non-blank,
 * and logout overwrites every user key with an empty string.
 */
package com.tallario;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.tallario.common.Logger2;
import com.tallario.utils.PreferenceUtils;
import com.tallario.common.StringUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import cz.msebera.android.httpclient.util.EncodingUtils;

public class NanDuApplication extends Application {
	private static final String DISPLAY_WELCOME_KEY = "nandu_welcome_1.0.1";
	
	private boolean isRightApplication = false;
	private static final String ARTICLE_PUSH_KEY = "article_push";
	private static final String ARTICLE_PUSH_SETTED = "article_push_setted";
	
	@Override 
	public void onCreate() {
		super.onCreate();
		initImageLoader(getApplicationContext());
		
	}
	private void initImageLoader(Context context) {
		// Putting the literal first makes a null process name compare false, so ImageLoader is
		// configured only in the process with that exact name and other processes skip it.
		isRightApplication = "com.tallario".equals(getCurProcessName(getApplicationContext()));
		Logger2.logInfo("NanDuApplication", "hasInit = " + isRightApplication);
		if (!isRightApplication) {
			return;
		}
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "nandu/cache");
		// Thread priority works out to 3 (NORM_PRIORITY 5 minus 2), so image work runs below
		// normal threads, and LIFO order loads the newest request first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.diskCache(new UnlimitedDiskCache(cacheDir))
		.diskCacheSize(10 * 1024 * 1024) //10MB
		.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	
	
	/**
	 * Matches this process's pid against the running process list and returns that entry's name,
	 * or null if nothing matches or any exception is thrown along the way.
	 */
	String getCurProcessName(Context context) {

        try {

            int pid = android.os.Process.myPid();

            ActivityManager mActivityManager = (ActivityManager) context

                    .getSystemService(Context.ACTIVITY_SERVICE);

            Iterator<ActivityManager.RunningAppProcessInfo> iterator = mActivityManager

                    .getRunningAppProcesses().iterator();

            while (iterator.hasNext()) {

                ActivityManager.RunningAppProcessInfo appProcess = iterator.next();

                if (appProcess.pid == pid) {

                    return appProcess.processName;

                }

            }

        } catch (Exception e) {

            // process name unknown, fall through to null

        }

        return null;

    }
	
	public   boolean welcomePageIsDisplay(){
		// Reads false until setWelcomePageDisplayed has stored a value.
		return PreferenceUtils.getBoolean(getApplicationContext(), DISPLAY_WELCOME_KEY, Boolean.valueOf(false));
	}
	
	public void setWelcomePageDisplayed(boolean isDisplayer){
		PreferenceUtils.putBoolean(getApplicationContext(), DISPLAY_WELCOME_KEY, isDisplayer);
	}
	
	/**
	 * 获取图片详情页模板的html
	 * */
	public String getPhotoTemplateHtml(){
		return getTemplateHtml("photo.html");
	}

	
	/**
	 * 获取新闻详情页模板的html
	 * */
	public String getNewsPagerTemplateHtml(){
		return getTemplateHtml("news_template.html");
	}
	
	/**
	 * 获取网页模板html
	 * **/
	public String getTemplateHtml(String fileName){
		String html = null;
		try {
            InputStream in = getResources().getAssets().open(fileName);
            // 获取文件的字节数
            int lenght= in.available();
            //创建byte数组
            byte[] buffer = new byte[lenght];
            // 将文件中的数据读到byte数组中
            in.read(buffer);
            html = EncodingUtils.getString(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
			e.printStackTrace();
		}
		return html;
	}
	
	/**
	 * 获取推送状态，默认为true
	 * */
	public boolean getArticlePushStatus(){
		// The separate "setted" flag tells "never chosen" apart from "chosen off", so push reads
		// as enabled until setArticlePushStatus has run at least once.
		boolean isSetted = PreferenceUtils.getBoolean(getApplicationContext(), ARTICLE_PUSH_SETTED);
		if (!isSetted) {
			return true;
		}else{
			return PreferenceUtils.getBoolean(getApplicationContext(), ARTICLE_PUSH_KEY);
		}
	}
	
	public void setArticlePushStatus(boolean status){
		PreferenceUtils.putBoolean(getApplicationContext(), ARTICLE_PUSH_KEY, status);
		// Marking the choice as made is what makes later reads of getArticlePushStatus use the
		// stored value instead of the default true.
		PreferenceUtils.putBoolean(getApplicationContext(), ARTICLE_PUSH_SETTED, true);
	}
	
	/**
	 * The token and uid are the pair that isLogined checks.
	 */
	public void saveLoginData(String token,String uid){
		PreferenceUtils.putString(getApplicationContext(),"sp_key_user_token", token);
		PreferenceUtils.putString(getApplicationContext(),"sp_key_user_uid", uid);
	}
	
	public void saveUserData(String name,String mobile,String avatar){
		saveUserName(name);
		saveUserAvatar(avatar);
		saveUserMobile(mobile);
	}
	
	public void saveUserMobile( String mobile){
		PreferenceUtils.putString(getApplicationContext(), "sp_key_user_mobile", mobile);
	}
	
	public void saveUserName( String name){
		PreferenceUtils.putString(getApplicationContext(), "sp_key_user_name", name);
	}
	public void saveUserAvatar(String avatar){
		PreferenceUtils.putString(getApplicationContext(), "sp_key_user_avatar", avatar);
	}
	public String getLoginToken(){
		return PreferenceUtils.getString(getApplicationContext(), "sp_key_user_token");
	}
	
	/**
	 * 获取用户名
	 * **/
	public String getLoginName(){
		return PreferenceUtils.getString(getApplicationContext(), "sp_key_user_name");
	}
	/***
	 * 获取用户头像
	 * */
	public String getUserAvatar(){
		return PreferenceUtils.getString(getApplicationContext(), "sp_key_user_avatar");
	}
	/**
	 * Reads the same key as getLoginToken.
	 */
	public String getUserToken(){
		return PreferenceUtils.getString(getApplicationContext(), "sp_key_user_token");
	}
	
	public String getUserMobile(){
		return PreferenceUtils.getString(getApplicationContext(), "sp_key_user_mobile");
	}

	public String getLoginUid(){
		return PreferenceUtils.getString(getApplicationContext(), "sp_key_user_uid");
	}
	
	/**
	 * Empty strings count as blank in isLogined, so after this call the user reads as logged out.
	 */
	public void logout(){
		PreferenceUtils.putString(getApplicationContext(),"sp_key_user_token", "");
		PreferenceUtils.putString(getApplicationContext(),"sp_key_user_uid", "");
		PreferenceUtils.putString(getApplicationContext(), "sp_key_user_name", "");
		PreferenceUtils.putString(getApplicationContext(), "sp_key_user_mobile", "");
		PreferenceUtils.putString(getApplicationContext(), "sp_key_user_avatar", "");
	}
	
	public boolean isLogined(){
		String token = PreferenceUtils.getString(getApplicationContext(), "sp_key_user_token");
		String uid = PreferenceUtils.getString(getApplicationContext(), "sp_key_user_uid");
		// Both values must be present; a token without a uid, or a uid without a token, still
		// counts as logged out.
		if (!StringUtils.isBlank(token)&&!StringUtils.isBlank(uid)) {
			return true;
		}
		
		return false;
	}	
}
