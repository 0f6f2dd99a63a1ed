/*
 * Parses a paged favourites list into a FavsBean: status fields first, then one FavItem per entry
 * in data.data, then the page numbers. getLista walks the same data.data array but keeps only each
 * entry's docid, for callers that need just the ids. Both methods return null on blank input or on
 * any exception.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavsBean extends ContentBean {
	public int code;
	public String message;
	public List<FavItem> items;
	public int lastPage;
	public int currentPage;
	public boolean success;

	public static FavsBean getBean(String jsonStr) {
		FavsBean bean = null;
		if (StringUtils.isBlank(jsonStr)) {
			bean = null;
		} else {
			try {
				bean = new FavsBean();
				JSONObject obj = new JSONObject(jsonStr);
				bean.message = obj.getString("message");
				bean.code = obj.getInt("code");
				bean.success = obj.getBoolean("success");
				JSONObject dataObj = obj.optJSONObject("data");
				if (dataObj != null) {
					JSONArray arrayObj = dataObj.optJSONArray("data");
					int length = arrayObj.length();
					bean.items = new ArrayList<FavItem>();
					for (int i = 0; i < length; i++) {
						JSONObject itemObj = (JSONObject) arrayObj.opt(i);
						FavItem temp = new FavItem();
						temp.id = itemObj.getString("id");
						temp.title = itemObj.getString("title");
						temp.docid = itemObj.getString("docid");
						temp.jointime = itemObj.getString("jointime");
						// doctype is optional per entry and defaults to "0" when the key is
						// absent; the other item keys are required.
						if (itemObj.has("doctype")) {
							temp.doctype = itemObj.getString("doctype");
						} else {
							temp.doctype = "0";
						}
						temp.titleimg = itemObj.getString("title_img");
						bean.items.add(temp);
					}
					// Page numbers here come from a "paper" object and stay 0 when it or its keys
					// are missing.
					JSONObject paperObj = dataObj.optJSONObject("paper");
					if (paperObj != null) {
						bean.lastPage = paperObj.optInt("last_page");
						bean.currentPage = paperObj.optInt("current_page");
					}
				}
			} catch (Exception e) {
				bean = null;
				e.printStackTrace();
			}
		}
		return bean;
	}

	/**
	 * Returns null, not an empty list, when there is no data object; for example, a data array of
	 * two entries with docids "7" and "9" yields ["7", "9"] in array order.
	 */
	public static List<String> getLista(String jsonStr) {
		List<String> list = null;
		if (StringUtils.isBlank(jsonStr)) {
			list = null;
		} else {
			try {
				JSONObject obj = new JSONObject(jsonStr);
				JSONObject dataObj = obj.optJSONObject("data");
				if (dataObj != null) {
					JSONArray arrayObj = dataObj.optJSONArray("data");
					int length = arrayObj.length();
					list = new ArrayList<String>();
					for (int i = 0; i < length; i++) {
						JSONObject itemObj = (JSONObject) arrayObj.opt(i);
						list.add(itemObj.getString("docid"));
					}
				}
			} catch (Exception e) {
				list = null;
				e.printStackTrace();
			}
		}
		return list;
	}

	public static class FavItem {
		public String id;
		public String title;
		public String docid;
		public String doctype;
		public String jointime;
		public String titleimg;
	}
}
