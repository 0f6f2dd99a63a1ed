/*
 * Parses a password reset response into message, code and success.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import org.json.JSONObject;

/**
 * 类描述：重置密码时返回的
 */
public class ResetPasswordBean {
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
	 * All three keys are required; empty or malformed input, or a missing key, prints the stack
	 * trace and returns null.
	 */
	public static ResetPasswordBean getBean(String json) {
		ResetPasswordBean bean = null;
		if (!StringUtils.isEmpty(json)) {
			try {
				bean = new ResetPasswordBean();
				JSONObject jO = new JSONObject(json);
				bean.message = jO.getString("message");
				bean.code = jO.getInt("code");
				bean.success = jO.getBoolean("success");
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
