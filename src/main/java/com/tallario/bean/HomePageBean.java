/*
 * Builds a home page bean from a JSON object: the "toutu" array fills hotNews and the "tuijian"
 * array fills items, with each entry converted by NewsItem.getNewsItem. state defaults to 0
 * through optInt.
 */
package com.tallario.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageBean extends ContentBean {
	public List<NewsItem> hotNews;
	public List<NewsItem> items;
	public int state;

	public static HomePageBean getBean(String json) {
		HomePageBean bean = null;
		try {
			JSONObject obj = new JSONObject(json);
			bean = new HomePageBean();
			bean.state = obj.optInt("state");
			JSONArray hotItems = obj.optJSONArray("toutu");
			// Each list stays null when its array is absent, so callers must tell a missing
			// section apart from an empty one.
			if (hotItems != null) {
				int length = hotItems.length();
				bean.hotNews = new ArrayList<NewsItem>();
				for (int i = 0; i < length; i++) {
					JSONObject itemObj = (JSONObject) hotItems.opt(i);
					NewsItem temp = NewsItem.getNewsItem(itemObj);
					bean.hotNews.add(temp);
				}
			}
			JSONArray array = obj.optJSONArray("tuijian");
			if (array != null) {
				int length = array.length();
				bean.items = new ArrayList<NewsItem>();
				for (int i = 0; i < length; i++) {
					JSONObject itemObj = (JSONObject) array.opt(i);
					NewsItem temp = NewsItem.getNewsItem(itemObj);
					bean.items.add(temp);
				}
			}
		} catch (Exception e) {
			// A parse failure or a non-object array entry returns null.
			bean = null;
			e.printStackTrace();
		}
		return bean;
	}

}
