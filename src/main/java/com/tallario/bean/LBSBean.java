/*
 * Parses a location-based news list: state through optInt, and the "data" array into items through
 * NewsItem.getNewsItem. items stays null when the array is missing, and any exception returns null
 * without logging.
 */
package com.tallario.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LBSBean extends ContentBean {
	public int state;
	public List<NewsItem> items;

	public static LBSBean getBean(String json) {
		try {
			LBSBean bean = null;
			JSONObject obj = new JSONObject(json);
			bean = new LBSBean();
			bean.state = obj.optInt("state");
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
			return bean;
		} catch (Exception e) {
			return null;
		}

	}
}
