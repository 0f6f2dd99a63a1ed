/*
 * Parses a result reply into errcode and errmsg; both keys are required, so blank input, bad JSON
 * or a missing key yields null.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import org.json.JSONObject;

public class OrderResBean extends ContentBean {
	public int errcode;
	public String errmsg;

	public static OrderResBean getBean(String jsonStr) {
		OrderResBean bean = null;
		if (StringUtils.isBlank(jsonStr)) {
			bean = null;
		} else {
			try {
				bean = new OrderResBean();
				JSONObject obj = new JSONObject(jsonStr);
				bean.errmsg = obj.getString("errmsg");
				bean.errcode = obj.getInt("errcode");
			} catch (Exception e) {
				bean = null;
				e.printStackTrace();
			}
		}
		return bean;
	}

}
