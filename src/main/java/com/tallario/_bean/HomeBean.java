/*
 * Parses the home feed response into a HomeBean and hands each element of the data array to
 * HomeItem.getItem. The parsed bean is assigned to the result only after every step succeeds, so a
 * failure returns null without a separate reset. clear() resets the fields in place for reuse.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeBean extends ContentBean {

	public int errcode;
	public String errmsg;
	public List<HomeItem> data;
	public String pageversion;

	/**
	 * Empties the existing data list instead of replacing it, so any other holder of the same list
	 * sees it emptied too.
	 */
	public void clear() {
		errcode = 0;
		errmsg = null;
		if (data != null) {
			data.clear();
		}
		pageversion = null;
	}

	public static HomeBean getBean(String json) {
		HomeBean bean = null;
		if (StringUtils.isEmpty(json)) {
			return bean;
		}
		try {
			JSONObject obj = new JSONObject(json);
			HomeBean _bean = new HomeBean();
			_bean.errcode = obj.optInt("errcode");
			_bean.errmsg = obj.optString("errmsg");
			_bean.pageversion = obj.optString("pageversion");
			JSONArray objData = obj.optJSONArray("data");
			if (objData != null) {
				_bean.data = new ArrayList<HomeItem>();
				for (int i = 0; i < objData.length(); i++) {
					// For a non-object element, getItem returns null, and that null is still added
					// to the list.
					HomeItem item = HomeItem.getItem(objData.optJSONObject(i));
					_bean.data.add(item);
				}
			}
			bean = _bean;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
}
