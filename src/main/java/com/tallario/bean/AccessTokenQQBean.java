/*
 * Holds the openid and access token parsed from a successful QQ authorization response.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import org.json.JSONObject;

/**
 * 类描述：qq授权成功时返回的
 */
public class AccessTokenQQBean {
	/**
	 * openid
	 */
	public String openid;
	/**
	 * 第三方访问ACCESS_TOKEN
	 */
	public String access_token;
	
	/**
	 * Returns null, without logging, for empty or malformed input or when either key is missing.
	 */
	public static AccessTokenQQBean getBean(String json) {
		AccessTokenQQBean bean = null;
		if (!StringUtils.isEmpty(json)) {
			try {
				bean = new AccessTokenQQBean();
				JSONObject jO = new JSONObject(json);
				bean.openid = jO.getString("openid");
				bean.access_token = jO.getString("access_token");
				return bean;
			} catch (Exception e) {

			}
		}
		return null;
	}

	
}
