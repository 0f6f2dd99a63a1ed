/*
 * Parses a reply that carries only a message and a success flag; blank input, bad JSON or a
 * missing key gives null.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import org.json.JSONObject;

public class FavBean extends ContentBean {
	public String message;
	public boolean success;

	public static FavBean getBean(String jsonStr) {
		FavBean bean = null;
		if (StringUtils.isBlank(jsonStr)) {
			bean = null;
		} else {
			try {
				bean = new FavBean();
				JSONObject obj = new JSONObject(jsonStr);
				bean.message = obj.getString("message");
				bean.success = obj.getBoolean("success");
			} catch (Exception e) {
				bean = null;
				e.printStackTrace();
			}
		}
		return bean;
	}
}
