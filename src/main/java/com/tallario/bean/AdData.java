package com.tallario.bean;

import org.json.JSONObject;

public class AdData {
	// title, 标题
	// expired_time, 过期时间
	// show_num, 展示次数
	// imgurl, 广告标题大图
	// mimgurl, 广告标题小图
	// simgurl, 开机广告图片
	// link, 链接
	// show_time, 开机广告停留时间
	// style, 样式
	// docid, 新闻内容获取id
	// jsbridge, 是否允许JSBridge提供API
	// menushare, 是否允许将页面分享到朋友圈
	// nativepay, 是否允许native提供支付API
	public String title;
	public String expired_time;
	public String show_num;
	public String imgurl;
	public String mimgurl;
	public String simgurl;
	public String link;
	public String show_time;
	public String style;
	public String docid;
	public int jsbridge;
	public int menushare;
	public int nativepay;

	/**
	 * Every field is read with opt*, so missing keys give an empty string or 0. A null object
	 * throws NullPointerException to the caller.
	 */
	public static AdData getNewsItem(JSONObject object) throws Exception {
		AdData data = new AdData();
		data.title = object.optString("title");
		data.expired_time = object.optString("expired_time");
		data.show_num = object.optString("show_num");
		data.imgurl = object.optString("imgurl");
		data.mimgurl = object.optString("mimgurl");
		data.simgurl = object.optString("simgurl");
		data.link = object.optString("link");
		data.show_time = object.optString("show_time");
		data.style = object.optString("style");
		data.docid = object.optString("docid");
		// These flags default to 0 when absent or not numeric, the same as an explicit 0.
		data.jsbridge = object.optInt("jsbridge");
		data.menushare = object.optInt("menushare");
		data.nativepay = object.optInt("nativepay");
		return data;
	}
}
