/*
 * Maps one navigation JSON object onto a HomeNavigationItem; getItem returns null for a null
 * object or on any exception.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;

import org.json.JSONObject;

public class HomeNavigationItem extends ContentBean {

	public String name;
	public String type;
	public String api;
	public String refresh;
	public int jsbridge;

	public static HomeNavigationItem getItem(JSONObject object) {
		HomeNavigationItem item = null;
		if (object != null) {
			try {
				item = new HomeNavigationItem();
				item.name = object.optString("name");
				item.type = object.optString("type");
				item.api = object.optString("api");
				// refresh defaults to "0" when absent, not to the empty string the other string
				// fields get.
				item.refresh = object.optString("refresh", "0");
				item.jsbridge = object.optInt("jsbridge");
			} catch (Exception e) {
				e.printStackTrace();
				item = null;
			}
		}
		return item;
	}
}
