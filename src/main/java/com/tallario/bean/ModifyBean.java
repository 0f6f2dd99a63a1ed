/*
 * Parses the response to a profile update, with status fields at the top and the updated user's
 * uid, username, mobile and avatar directly inside data.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import org.json.JSONObject;

/**
 * 类描述：用户修改信息时返回的
 */
public class ModifyBean {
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
	 * If data is present all four user keys are required, and one missing key turns the whole
	 * result null; without data they stay null.
	 */
	public static ModifyBean getBean(String json) {
		ModifyBean bean = null;
		if (!StringUtils.isEmpty(json)) {
			try {
				bean = new ModifyBean();
				JSONObject jO = new JSONObject(json);
				bean.message = jO.getString("message");
				bean.code = jO.getInt("code");
				bean.success = jO.getBoolean("success");
				JSONObject jO_User = jO.optJSONObject("data");
				if (jO_User != null) {
					bean.uid = jO_User.getString("uid");
					bean.username = jO_User.getString("username");
					bean.mobile = jO_User.getString("mobile");
					bean.avatar = jO_User.getString("avatar");

				}
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}
}
