/*
 * Parses a registration response shaped like a login one: status fields on top, then data holding
 * a token object (uid, token) and a user object (username, mobile, avatar).
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import org.json.JSONObject;

/**
 * 类描述：用户注册时返回的
 */
public class RegisterBean {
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
	 * Each nested object is optional, but once present every key in it is required; a user object
	 * without mobile, for example, makes the whole result null rather than partly filled.
	 */
	public static RegisterBean getBean(String json) {
		RegisterBean bean = null;
		if (!StringUtils.isEmpty(json)) {
			try {
				bean = new RegisterBean();
				JSONObject jO = new JSONObject(json);
				bean.message = jO.getString("message");
				bean.code = jO.getInt("code");
				bean.success = jO.getBoolean("success");
				JSONObject jO_Data = jO.optJSONObject("data");
				if (jO_Data != null) {
					JSONObject jO_Token = jO_Data.optJSONObject("token");
					if (jO_Token != null) {
						bean.uid = jO_Token.getString("uid");
						bean.token = jO_Token.getString("token");
					}

					JSONObject jO_User = jO_Data.optJSONObject("user");
					if (jO_User != null) {
						bean.username = jO_User.getString("username");
						bean.mobile = jO_User.getString("mobile");
						bean.avatar = jO_User.getString("avatar");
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
