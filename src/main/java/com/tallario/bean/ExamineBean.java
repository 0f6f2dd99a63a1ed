/*
 * Parses a user review response with message, code, success and a token inside data.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import org.json.JSONObject;

/**
 * 类描述：用户审核成功时返回的
 */
public class ExamineBean {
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
	 * Once data is present its token key is required, so a data object without a token makes the
	 * whole result null, as does any missing top-level key.
	 */
	public static ExamineBean getBean(String json) {
		ExamineBean bean = null;
		if (!StringUtils.isEmpty(json)) {
			try {
				bean = new ExamineBean();
				JSONObject jO = new JSONObject(json);
				bean.message = jO.getString("message");
				bean.code = jO.getInt("code");
				bean.success = jO.getBoolean("success");
				JSONObject jOData = jO.optJSONObject("data");
				if (jOData != null) {
					bean.token = jOData.getString("token");
				}
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
