/*
 * Maps one news-list JSON object to a serializable item holding text, link, channel and counter
 * fields plus an image list converted by StringUtils.toStringList.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable news item; getNewsItem reads one from the older version's lists (each key as the
 * field's name). favored and followed are strings while replyneed and replystat are ints.
 */
public class NewsItem implements Serializable {
	public String id;
	public String title;
	public String url;
	public String type;
	public String tag;
	public String ptime;
	public String source;
	public String docid;
	/**
	 * outUrl is not read by getNewsItem and stays null unless assigned elsewhere.
	 */
	public String outUrl;

	/**
	 * None of these five is read by getNewsItem, so they keep their null or 0 defaults.
	 */
	public String uid;
	public String favored;
	public int replyneed;
	public String followed;
	public int replystat;

	/**
	 * nickname and headimgurl are likewise left unset by getNewsItem.
	 */
	public String nickname;
	public String headimgurl;
	public String imgstyle;
	public List<String> imglist;

	public String author;
	public String digest;
	public String link_url;
	public String link_doctype;
	public String link_docid;
	public String replyCount;
	public String praiseNum;
	public String channel_id;
	public String channel_name;
	public String channel_color;
	public int channel_show;
	public String zhibo;
	public int is_subscribe;

	/**
	 * Every key uses an opt getter, so a missing key yields "" or 0 rather than failing; a null
	 * obj throws because nothing here catches.
	 */
	public static NewsItem getNewsItem(JSONObject obj) {
		NewsItem item = new NewsItem();
		item.id = obj.optString("id");
		item.title = obj.optString("title");
		item.url = obj.optString("url");
		item.type = obj.optString("type");
		item.tag = obj.optString("tag");
		item.ptime = obj.optString("ptime");
		item.source = obj.optString("source");
		item.docid = obj.optString("docid");
		item.imgstyle = obj.optString("imgstyle");
		// imglist is whatever StringUtils.toStringList returns, including for an absent array.
		item.imglist = StringUtils.toStringList(obj.optJSONArray("imglist"));
		item.author = obj.optString("author");
		item.digest = obj.optString("digest");
		item.link_url = obj.optString("link_url");
		item.link_doctype = obj.optString("link_doctype");
		item.link_docid = obj.optString("link_docid");
		// Counts default to the text "0" rather than "" when the key is absent.
		item.replyCount = obj.optString("replyCount", "0");
		item.praiseNum = obj.optString("praiseNum", "0");
		item.channel_id = obj.optString("channel_id");
		item.channel_name = obj.optString("channel_name");
		item.channel_color = obj.optString("channel_color");
		item.channel_show = obj.optInt("channel_show");
		item.zhibo = obj.optString("zhibo");
		item.is_subscribe = obj.optInt("is_subscribe");
		return item;
	}
}
