/*
 * Parses a single-ad response, turning its data object into one AdData1.
 */
package com.tallario.bean;

import org.json.JSONObject;

public class AdBean1 {
	public String errcode;
	public String errmsg;
	public AdData1 ads;

	public static AdBean1 getBean(String json) {
		AdBean1 bean = null;
		try {
			JSONObject object = new JSONObject(json);
			bean = new AdBean1();
			bean.errmsg = object.optString("state");
			bean.errcode = object.optString("errcode");
			// Without a data object this call throws, so the whole result becomes null.
			bean.ads = AdData1.getNewsItem(object.optJSONObject("data"));
		} catch (Exception e) {
			bean = null;
		}
		return bean;
	}
}
