/*
 * Converts one article entry of a channel into an OrderNewsItem, replacing missing or blank values
 * with defaults so views can show them directly.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class OrderNewsItem implements Serializable {
	public String ptime;
	public String title;
	public String link_url;
	public String title_img;
	public String digest;
	public String docid;
	public String replyCount;
	public String link_doctype;
	public String link_docid;
	public String type;
	public String praiseNum;

	/**
	 * For example, {"id":"42"} yields docid "42", empty strings for title, link_url, title_img and
	 * digest, and "0" for replyCount and praiseNum. The article id is read from "id" but stored in
	 * docid. ptime, type, link_doctype and link_docid keep whatever optString returns.
	 */
	public static OrderNewsItem getNewsItem(JSONObject obj) throws Exception {
		OrderNewsItem item = new OrderNewsItem();
		item.title = obj.optString("title");
		item.type = obj.optString("type");
		if (StringUtils.isBlank(item.title)) {
			item.title = "";
		}
		item.link_url = obj.optString("link_url");
		if (StringUtils.isBlank(item.link_url)) {
			item.link_url = "";
		}

		item.title_img = obj.optString("title_img");
		if (StringUtils.isBlank(item.title_img)) {
			item.title_img = "";
		}

		item.digest = obj.optString("digest");
		if (StringUtils.isBlank(item.digest)) {
			item.digest = "";
		}

		item.ptime = obj.optString("ptime");

		item.docid = obj.optString("id");

		item.replyCount = obj.optString("replyCount");
		if (item.replyCount == null || item.replyCount.length() == 0) {
			item.replyCount = "0";
		}

		item.praiseNum = obj.optString("praiseNum");
		item.link_doctype = obj.optString("link_doctype");
		item.link_docid = obj.optString("link_docid");
		if (item.link_doctype == null) {
			item.link_doctype = "";
		}
		if (item.link_docid == null) {
			item.link_docid = "";
		}
		// Counts default to "0" rather than "" so they can be shown as numbers.
		if (item.praiseNum == null || item.praiseNum.equals("")) {
			item.praiseNum = "0";
		}

		return item;
	}
}
