/*
 * Holds one channel with its display fields and latest articles, built from a JSON object by
 * getOrderItem and copied through clone.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderItem extends ContentBean implements Serializable,
		Cloneable {
	public String id;
	public String icon;
	public String is_subscribe;
	public int position;
	public int subscribe_num;
	public String name;
	public String type;
	public String digest;
	public String title;
	public String title_img;
	public String banner;
	public String recommend_title;

	public List<OrderNewsItem> news;

	/**
	 * Fields are read with optString, which gives an empty string for a missing key; a blank id is
	 * then stored as "0" and a blank digest as "". subscribe_num defaults to 0. The "news" array
	 * becomes a list of OrderNewsItem and is left null when the key is absent. A non-object news
	 * entry throws out to the caller.
	 */
	public static OrderItem getOrderItem(JSONObject obj) throws Exception {
		OrderItem item = new OrderItem();
		item.id = obj.optString("id");
		item.digest = obj.optString("digest");
		item.name = obj.optString("name");
		item.type = obj.optString("type");
		item.banner = obj.optString("banner");
		item.title = obj.optString("title");
		item.title_img = obj.optString("title_img");
		item.recommend_title = obj.optString("recommend_title");
		if (StringUtils.isBlank(item.id)) {
			item.id = "0";
		}
		if (StringUtils.isBlank(item.digest)) {
			item.digest = "";
		}
		item.icon = obj.optString("icon");
		item.subscribe_num = obj.optInt("subscribe_num");
		try {
			item.is_subscribe = obj.optString("is_subscribe");
		} catch (Exception e) {
			item.is_subscribe = "0";
			e.printStackTrace();
		}

		JSONArray array = obj.optJSONArray("news");
		if (array != null) {
			int length = array.length();
			item.news = new ArrayList<OrderNewsItem>();
			for (int i = 0; i < length; i++) {
				JSONObject itemObj = (JSONObject) array.opt(i);
				OrderNewsItem temp = OrderNewsItem.getNewsItem(itemObj);
				item.news.add(temp);
			}
		}
		return item;
	}

	@Override
	public OrderItem clone() {
		OrderItem stu = null;
		try {
			stu = (OrderItem) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return stu;
	}
}
