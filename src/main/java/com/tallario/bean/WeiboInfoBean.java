/*
 * Parses Weibo user info, storing screen_name as nickname and profile_image_url as poitrait.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import org.json.JSONObject;

/**
 * 类描述：weibo信息成功时返回的
 */
public class WeiboInfoBean extends OtherLoginInfoBean {


	/**
	 * Both keys are required; empty, malformed or incomplete input prints a stack trace and
	 * returns null.
	 */
	public static WeiboInfoBean getBean(String json) {
		WeiboInfoBean bean = null;
		if (!StringUtils.isEmpty(json)) {
			try {
				bean = new WeiboInfoBean();
				JSONObject jO = new JSONObject(json);
				bean.nickname = jO.getString("screen_name");
				bean.poitrait = jO.getString("profile_image_url");
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
