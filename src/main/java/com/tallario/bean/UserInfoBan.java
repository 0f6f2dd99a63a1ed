/*
 * Parses a user info response into status fields and the user's name, mobile, avatar, uid and
 * token, read directly from data.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import org.json.JSONObject;

/**
 * 类描述：获取用户信息成功时
 */
public class UserInfoBan {
	/**
	 * 提示信息
	 */
	public String message;
	/**
	 * 状态码
	 */
	public int code;
	/**
	 * 是否成功
	 */
	public boolean success;

	/**
	 * 昵称
	 */
	public String username;
	/**
	 * 手机
	 */
	public String mobile;
	/**
	 * 头像
	 */
	public String avatar;
	/**
	 * Uid(用户唯一标签)
	 */
	public String uid;

	/**
	 * token
	 */
	public String token;

	/**
	 * Without data the user fields stay null and the bean is still returned.
	 */
	public static UserInfoBan getBean(String json) {
		UserInfoBan bean = null;
		if (!StringUtils.isEmpty(json)) {
			try {
				bean = new UserInfoBan();
				JSONObject jO = new JSONObject(json);
				bean.message = jO.getString("message");
				bean.code = jO.getInt("code");
				bean.success = jO.getBoolean("success");
				JSONObject jO_Data = jO.optJSONObject("data");
				if (jO_Data != null) {
					bean.username = jO_Data.getString("username");
					bean.mobile = jO_Data.getString("mobile");
					bean.avatar = jO_Data.getString("avatar");
					bean.uid = jO_Data.getString("uid");
					// Only token is optional: optString gives "" when it is absent, while the four
					// keys above must exist or the whole result is null.
					bean.token = jO_Data.optString("token");
				}
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}
}
