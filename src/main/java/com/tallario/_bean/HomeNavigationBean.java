/*
 * Parses the home navigation response into a HomeNavigationBean holding HomeNavigationItem
 * entries, search key strings and a few scalar settings. getBean copies the scalar keys, collects
 * the searchkey strings and builds each item through HomeNavigationItem.getItem. Any exception
 * makes it return null. clone() gives a copy whose data list can be reordered or shrunk without
 * touching the original.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeNavigationBean extends ContentBean {

	public int errcode;
	public String errmsg;
	public List<HomeNavigationItem> data;
	public int selected;
	public int fixed;
	public String version;
	public List<String> searchkeys;

	public static HomeNavigationBean getBean(String json) {
		HomeNavigationBean bean = null;
		if (StringUtils.isEmpty(json)) {
			return bean;
		}
		try {
			bean = new HomeNavigationBean();
			JSONObject obj = new JSONObject(json);
			bean.errcode = obj.optInt("errcode");
			bean.errmsg = obj.optString("errmsg");
			bean.selected = obj.optInt("selected");
			bean.fixed = obj.optInt("fixed");
			bean.version = obj.optString("version");
			JSONArray searchkey = obj.optJSONArray("searchkey");
			if (searchkey != null) {
				bean.searchkeys = new ArrayList<String>();
				for (int j = 0; j < searchkey.length(); j++) {
					// getString throws for an element it cannot return as a string, and the catch
					// then discards the whole bean.
					String str = searchkey.getString(j);
					bean.searchkeys.add(str);
				}
			}
			JSONArray objData = obj.optJSONArray("data");
			if (objData != null) {
				bean.data = new ArrayList<HomeNavigationItem>();
				for (int i = 0; i < objData.length(); i++) {
					// Unlike the opt variants, getJSONObject throws for a non-object element, so
					// one malformed entry makes getBean return null.
					HomeNavigationItem item = HomeNavigationItem.getItem(objData.getJSONObject(i));
					bean.data.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}

	@Override
	public HomeNavigationBean clone() {
		HomeNavigationBean bean = new HomeNavigationBean();
		bean.errcode = this.errcode;
		bean.errmsg = this.errmsg;
		bean.selected = this.selected;
		bean.fixed = this.fixed;
		bean.version = this.version;
		// searchkeys is shared, not copied, so changing the clone's list also changes the
		// original's.
		bean.searchkeys = this.searchkeys;
		// ArrayList.clone copies the list but not its items. Removing or reordering items in the
		// clone leaves the original list intact, while each HomeNavigationItem is shared. The cast
		// requires data to be an ArrayList, which getBean guarantees.
		bean.data = this.data == null ? null : (List<HomeNavigationItem>) ((ArrayList<HomeNavigationItem>) this.data).clone();
		return bean;
	}
}
