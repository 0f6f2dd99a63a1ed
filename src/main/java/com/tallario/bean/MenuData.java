/*
 * Holds one entry's name, url and type, read from JSON with optString, so a missing url or type
 * becomes an empty string instead of an error.
 */
package com.tallario.bean;

import org.json.JSONObject;

/**
 * One entry of the older version's menu: a channel tab ("navs") or a city ("citys").
 */
public class MenuData {
	public String name;
	public String url;
	public String type;

	/** Null for an entry without a name, which the menu drops. */
	public static MenuData getOrderItem(JSONObject obj) {
		// optString gives an empty string for a missing name, so a missing name and an empty one
		// are both rejected.
		if (obj == null || obj.optString("name").length() == 0) {
			return null;
		}
		MenuData item = new MenuData();
		item.name = obj.optString("name");
		item.url = obj.optString("url");
		item.type = obj.optString("type");
		return item;
	}
}
