/*
 * Parses WeChat user info into the inherited nickname and poitrait, taking the picture from
 * headimgurl.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import org.json.JSONObject;

/**
 * 类描述：weixin信息成功时返回的
 */
public class WeiXinInfoBean extends OtherLoginInfoBean {


	/**
	 * A missing key or bad input returns null without printing anything.
	 */
	public static WeiXinInfoBean getBean(String json) {
		WeiXinInfoBean bean = null;
		if (!StringUtils.isEmpty(json)) {
			try {
				bean = new WeiXinInfoBean();
				JSONObject jO = new JSONObject(json);
				bean.nickname = jO.getString("nickname");
				bean.poitrait = jO.getString("headimgurl");
				return bean;
			} catch (Exception e) {
				
			}
		}
		return null;
	}
}
