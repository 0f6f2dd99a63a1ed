/*
 * Parses a login response: top-level message, code and success, then an optional data object
 * holding a token object (uid, token) and a user object (username, mobile, avatar).
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import org.json.JSONObject;

/**
 * 类描述：用户登录时返回的
 */
public class LoginBean {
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
	 * Uid(用户唯一标签)
	 */
	public String uid;
	/**
	 * token
	 */
	public String token;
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
	 * 登录状态
	 */
	public int loginstate;

	/**
	 * Every key read with getString or getInt is required where its parent exists, so a user
	 * object lacking avatar makes the whole result null. Missing data, token or user objects just
	 * leave those fields null; loginstate is not set here.
	 */
	public static LoginBean getBean(String json) {
		LoginBean bean = null;
		if (!StringUtils.isEmpty(json)) {
			try {
				bean = new LoginBean();
				JSONObject jO = new JSONObject(json);
				bean.message = jO.getString("message");
				bean.code = jO.getInt("code");
				bean.success = jO.getBoolean("success");
				JSONObject jOData = jO.optJSONObject("data");
				if (jOData != null) {
					JSONObject jOToken = jOData.optJSONObject("token");
					if (jOToken != null) {
						bean.uid = jOToken.getString("uid");
						bean.token = jOToken.getString("token");
					}
					JSONObject jOUser = jOData.optJSONObject("user");
					if (jOUser != null) {
						bean.username = jOUser.getString("username");
						bean.mobile = jOUser.getString("mobile");
						bean.avatar = jOUser.getString("avatar");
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
