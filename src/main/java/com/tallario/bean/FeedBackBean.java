/*
 * Parses a feedback result's error code and message; ContentBean adds a load timestamp.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import org.json.JSONObject;

/**
 * 类描述：反馈结果
 */
public class FeedBackBean extends ContentBean {

	public int errcode;
	public String errmsg;

	/**
	 * Both keys are required; empty, malformed or incomplete input returns null, and initTime
	 * stays 0 because it is not set here.
	 */
	public static FeedBackBean getBean(String json) {
		FeedBackBean bean = null;
		if (!StringUtils.isEmpty(json)) {
			try {
				bean = new FeedBackBean();
				JSONObject jO = new JSONObject(json);
				bean.errcode = jO.getInt("errcode");
				bean.errmsg = jO.getString("errmsg");
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
