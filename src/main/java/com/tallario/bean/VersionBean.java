/*
 * Parses an update-check response into success plus the Android entry's version name, description,
 * download url and integer version number from data.android.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import org.json.JSONObject;

public class VersionBean {
	/**
	 * 是否成功
	 */
	public boolean success;
	
	/**
	 *版本号
	 */
	public String version;
	/**
	 *描述
	 */
	public String desc;
	/**
	 *链接
	 */
	public String url;
	/**
	 * 版本号 Int
	 */
	public int versionInt;

	
	
	public static VersionBean getBean(String json) {
		VersionBean bean = null;
		if (!StringUtils.isEmpty(json)) {
			try {
				bean = new VersionBean();
				JSONObject jO = new JSONObject(json);
				// Missing data or android objects leave the version fields at null and 0.
				bean.success = jO.getBoolean("success");
				
				JSONObject jO_Data = jO.optJSONObject("data");
				if (jO_Data != null) {
					JSONObject jO_Android = jO_Data.optJSONObject("android");
					if (jO_Android != null) {
						// Inside android all four keys are required, so one missing key returns
						// null.
						bean.version = jO_Android.getString("version");
						bean.desc = jO_Android.getString("desc");
						bean.url = jO_Android.getString("url");
						bean.versionInt = jO_Android.getInt("versionInt");
					}
				}
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}



}
