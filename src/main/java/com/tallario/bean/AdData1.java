/*
 * Maps one ad JSON object to a URL, display time, status and three string lists converted by
 * StringUtils.toStringList.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class AdData1 {
	// status, 状态
	// show_time, 开机广告时间
	// url, 广告内容，最终跳转链接
	// imglist, 多个尺寸图片链接
	// click_detect_url, 点击检测链接
	// exposure_detect_url, 曝光检测链接
	public String url;
	public int show_time;
	public int status;
	public List<String> imglist;
	public List<String> click_detect_url;
	public List<String> exposure_detect_url;

	/**
	 * Scalar keys use opt getters, so absent ones give "" or 0; a null object throws, and AdBean1
	 * turns that into a null result.
	 */
	public static AdData1 getNewsItem(JSONObject object) throws Exception {
		AdData1 data = new AdData1();
		data.url = object.optString("url");
		data.show_time = object.optInt("show_time");
		data.status = object.optInt("status");
		data.imglist = StringUtils
				.toStringList(object.optJSONArray("imglist"));
		data.click_detect_url = StringUtils.toStringList(object
				.optJSONArray("click_detect_url"));
		data.exposure_detect_url = StringUtils.toStringList(object
				.optJSONArray("exposure_detect_url"));
		return data;
	}
}
