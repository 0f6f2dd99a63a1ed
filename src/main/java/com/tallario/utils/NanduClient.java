/*
 * Sends HTTP requests through one shared static AsyncHttpClient and fills in the common request
 * parameters. The static initializer runs once, when the class is first used. It loads two X.509
 * certificates from raw resources into an in-memory PKCS12 keystore and passes that keystore, with
 * both aliases, to TrustConfig as the client's SSL socket factory. get and post add the app's
 * shared fields before they send through that client, and request picks one of them from a method
 * code. buildParams only fills a parameter set and sends nothing.
 */
package com.tallario.utils;

import android.content.Context;
import android.content.res.Resources;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallario.R;
import com.tallario._activity.NanDuApplication;
import com.tallario.common.AppConstants;
import com.tallario.common.Logger2;
import com.tallario.common.NetworkInfo2;
import com.tallario.common.TrustConfig;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class NanduClient {

	private static AsyncHttpClient client;
	
	public final static int METHOD_POST = 21;
	public final static int METHOD_GET = 11;
	
	
	static{
		
		client = new AsyncHttpClient();

		// Both streams are declared outside the try so the finally block can close whichever of
		// them got opened.
		InputStream apiLeInput = null;
		InputStream managerLeInput = null;
		try {
			KeyStore trustStore = KeyStore.getInstance("PKCS12");
			// Loading with null creates an empty keystore; without it, setCertificateEntry throws
			// KeyStoreException.
			trustStore.load(null, null);
			// NanDuApplication.instance must already be set when this class loads. If it is null,
			// the exception lands in the catch below, and the client keeps working without
			// TrustConfig's socket factory.
			Resources resources = NanDuApplication.instance.getResources(); // 获得res资源对象
			// 从res\raw文件夹中获取文件输入流
			apiLeInput = resources.openRawResource(R.raw.api_ndapp_oeeee_com);
			// 读取证书1
			X509Certificate apiLe = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(apiLeInput);
			// The alias is the certificate's subject distinguished name. If both certificates had
			// the same subject, the second entry would replace the first.
			String apiAlias = apiLe.getSubjectX500Principal().getName();
			trustStore.setCertificateEntry(apiAlias, apiLe);
			
			// 从res\raw文件夹中获取文件输入流
			managerLeInput = resources.openRawResource(R.raw.app_oeeee_com);
			// 读取证书2
			X509Certificate managerLe = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(managerLeInput);
			
			String managerAlias = managerLe.getSubjectX500Principal().getName();
			trustStore.setCertificateEntry(managerAlias, managerLe);

			// Aliases are passed in load order, with the api certificate first.
			String[] alias = { apiAlias, managerAlias };
			client.setSSLSocketFactory(new TrustConfig(trustStore,alias));
		} catch (Exception e) {
			// Any failure here is only printed, so the class still loads and requests still go
			// out, just without the custom SSL setup.
			e.printStackTrace();
		} finally { // 确保输入流关闭
			// If opening the first resource failed, apiLeInput is still null here. Each stream is
			// therefore closed only when it was actually opened.
			try {
				if (apiLeInput != null) apiLeInput.close();
				if (managerLeInput != null) managerLeInput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A non-null params object belongs to the caller and is changed in place. The common fields
	 * overwrite any same-named keys it already holds.
	 */
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		if( params == null ){
			params = new RequestParams();
		}
		
		// GET sends the version code here, while post sends the version name and adds
		// build=release.
		params.put("version", AppConstants.versionCode);
		params.put("platform", "android");
		params.put("vchannel", AppConstants.currentMenuId);
		params.put("pushId", AppConstants.pushToken);
		params.put("pushSrc", AppConstants.pushSource);//pushSource
		Logger2.logInfo("NanduClient get:", url + "&" + params.toString());
		client.get(url, params, responseHandler);
	}

	/**
	 * This overload sends no parameters, so none of the common fields go with the request.
	 */
	public static void get(String url, AsyncHttpResponseHandler responseHandler) {
		Logger2.logInfo("NanduClient get:", url + "&null");
		client.get(url, null, responseHandler);
	}
	
	public static void getWithHeader(String url, String userAgent, AsyncHttpResponseHandler responseHandler) {
		// A new local client hides the static one. This request gets neither the trust store setup
		// nor the shared client's settings, and redirects are turned off.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setEnableRedirects(false);
		client.setUserAgent(userAgent);
		client.get(url, null, responseHandler);
	}

	/**
	 * synchronized locks on the NanduClient class, so two post calls never fill and send at the
	 * same time. get takes no lock.
	 */
	public synchronized static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		if( params == null ){
			params = new RequestParams();
		}
		params.put("version", AppConstants.versionName);
		params.put("build", "release");
		params.put("platform", "android");
		params.put("vchannel", AppConstants.currentMenuId);
		params.put("pushId", AppConstants.pushToken);
		params.put("pushSrc", AppConstants.pushSource);//pushSource
		Logger2.logInfo("NanduClient post:", url + "&" + params.toString());
		client.post(url, params, responseHandler);
	}
	
	/**
	 * Any method code other than METHOD_POST (21) or METHOD_GET (11) sends nothing and never calls
	 * the handler.
	 */
	public static void request(int method,String url, RequestParams params, AsyncHttpResponseHandler responseHandler){
		if(method==METHOD_POST){
			post(url,params,responseHandler);
		}else 
		if(method==METHOD_GET){
			get(url,params,responseHandler);
		}
	}
	
	/**
	 * Returns the same object it was given, or a new one when params is null. "version" and
	 * "appVersion" both carry versionName, and device, network and location fields are read at
	 * call time.
	 */
	public static RequestParams buildParams(RequestParams params,Context context){
		if(params==null){
			params = new RequestParams();
		}
		params.put("width", AppConstants.screenWidth);
		params.put("height", AppConstants.screenHeight);
		params.put("packageName", AppConstants.packageName);//apk 包名
		params.put("appName", AppConstants.appName);//apk 名称
		params.put("version", AppConstants.versionName);//apk 版本号
		params.put("appVersion", AppConstants.versionName);
		params.put("platform", "android");//平台
		params.put("vchannel", AppConstants.currentMenuId);
		params.put("pushId", AppConstants.pushToken);
		params.put("pushSrc", AppConstants.pushSource);//pushSource
		params.put("networkStatus", NetworkInfo2.getNetworkStatus(context));
		params.put("networkProvider", NetworkInfo2.getNetworkProvider(context));
		params.put("OS", "os_android");
		params.put("osVersion", android.os.Build.VERSION.RELEASE);//系统版本号
		params.put("deviceBrand", android.os.Build.MANUFACTURER);
		params.put("deviceModel", android.os.Build.MODEL);//设备型号
		params.put("imeio", AppConstants.imei);//设备号
		params.put("mac", AppConstants.macAddress);
		params.put("androidId", AppConstants.deviceId);
		params.put("userAgent", AppConstants.userAgent);
		params.put("adFlag", "VMaker");
		params.put("lon", AppConstants.longitude);
		params.put("lat", AppConstants.latitude);
		Logger2.logInfo("NanduClient1", "params = "+params.toString());
		return params;
	}
	
}
