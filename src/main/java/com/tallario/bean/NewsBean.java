/*
 * Parses a channel news page: its status, the "toutu" headline array, the "data" article array and
 * an optional "channel" description object. Articles go through NewsItem.getNewsItem, while the
 * channel object is repacked into a NewsItem stored as channelItem. Any exception returns null.
 */
package com.tallario.bean;

import com.tallario.common.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsBean extends ContentBean {
	public List<NewsItem> hotNews;
	public List<NewsItem> items;
	public int state;
	public NewsItem channelItem;
	public int id;
	public String icon;
	public String name;
	public String type;
	public String digest;
	public int is_subscribe;
	public String subscribe_num;
	public String banner;
	public String recommend_title;

	public static NewsBean getBean(String json) {
		NewsBean bean = null;
		try {
			JSONObject obj = new JSONObject(json);
			bean = new NewsBean();
			// state is read from "state" if present, otherwise from "status", and otherwise stays
			// 0.
			if (obj.has("state")) {
				bean.state = obj.optInt("state");
			} else if (obj.has("status")) {
				bean.state = obj.optInt("status");
			}
			JSONArray hotItems = obj.optJSONArray("toutu");
			// hotNews is always a list, empty when "toutu" is missing, whereas items stays null
			// when there is no "data".
			bean.hotNews = new ArrayList<NewsItem>();
			if (hotItems != null) {
				int length = hotItems.length();
				for (int i = 0; i < length; i++) {
					JSONObject itemObj = (JSONObject) hotItems.opt(i);
					NewsItem temp = NewsItem.getNewsItem(itemObj);
					bean.hotNews.add(temp);
				}
			}
			JSONArray array = obj.optJSONArray("data");
			if (array != null) {
				int length = array.length();
				bean.items = new ArrayList<NewsItem>();
				for (int i = 0; i < length; i++) {
					JSONObject itemObj = (JSONObject) array.opt(i);
					NewsItem temp = NewsItem.getNewsItem(itemObj);
					bean.items.add(temp);
				}
			}

			JSONObject channel = obj.optJSONObject("channel");
			if (channel != null) {
				if (channel.has("id")) {
					// The channel's icon becomes the only entry of imglist and its name becomes
					// the title, so the channel can be shown through the same NewsItem fields as
					// an article.
					NewsItem temp = new NewsItem();
					temp.channel_id = channel.optString("id");
					temp.imglist = new ArrayList<String>();
					temp.imglist.add(channel.optString("icon"));
					temp.title = channel.optString("name");
					temp.type = channel.optString("type");
					temp.digest = channel.optString("digest");
					temp.is_subscribe = channel.optInt("is_subscribe");
					bean.channelItem = temp;
					Logger2.logInfo("NewsBean", "id=" + temp.channel_id + " url=" + channel.optString("icon"));
				} else {
					// A channel object with no id leaves channelItem null and marks the bean with
					// id -1.
					bean.id = -1;
				}

			}

		} catch (Exception e) {
			bean = null;
			e.printStackTrace();
		}
		return bean;
	}

}
