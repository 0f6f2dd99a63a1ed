/*
 * Parses an ad-list response into status fields, a next-request interval and AdData entries built
 * by AdData.getNewsItem.
 */
package com.tallario.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdBean {
	// errmsg, 状态
	// errcode, 错误码
	// nextreq, 下次请求间隔时间
	// ads, 广告内容
	// logobanner, 刷新图片
	// logobanner_s, 缩略图
	public String errmsg;
	public String errcode;
	public String logobanner;
	public String logobanner_s;
	public long nextreq;
	public ArrayList<AdData> ads;

	public static AdBean getBean(String json) {
		AdBean bean = null;
		 try {
		 JSONObject object = new JSONObject(json);
		 bean = new AdBean();
		 // Status text is read from the "state" key; opt getters turn absent keys into "" or 0.
		 bean.errmsg = object.optString("state");
		 bean.errcode = object.optString("errcode");
		 bean.logobanner = object.optString("logobanner");
		 bean.logobanner_s = object.optString("logobanner_s");
		 bean.nextreq = object.optLong("nextreq");
		 // ads stays null without an array; any non-object entry makes the whole result null.
		 JSONArray array = object.optJSONArray("ads");
		 if (array != null) {
			 int len = array.length();
			 bean.ads = new ArrayList<AdData>();
			 for (int i = 0; i < len; i++) {
			 AdData data = AdData.getNewsItem((JSONObject) array.opt(i));
			 bean.ads.add(data);
			 }
		 }
		 } catch (Exception e) {
		 bean = null;
		 }
		return bean;
	}
}
