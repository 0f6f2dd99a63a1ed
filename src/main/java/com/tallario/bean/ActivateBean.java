/*
 * Parses an account activation response: message, code and success at the top level, plus an
 * optional token inside data.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import org.json.JSONObject;

/**
 * 类描述：用户激活成功时返回的
 */
public class ActivateBean {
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
	 * token
	 */
	public String token;

	/**
	 * 电话或邮箱
	 */
	public String mobileOrEmail = "";
	/**
	 * message, code and success must all be present or the result is null; a missing data object
	 * or token key just leaves token null.
	 */
	public static ActivateBean getBean(String json) {
		ActivateBean bean = null;
		if (!StringUtils.isEmpty(json)) {
			try {
				bean = new ActivateBean();
				JSONObject jO = new JSONObject(json);
				bean.message = jO.getString("message");
				bean.code = jO.getInt("code");
				bean.success = jO.getBoolean("success");
				JSONObject jOData = jO.optJSONObject("data");
				if (jOData != null) {
					if (jOData.has("token")) {
						bean.token = jOData.getString("token");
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
