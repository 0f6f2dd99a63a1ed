/*
 * Parses a list of entries, each with a cateid and a name, into a LiveCateIdBean. getBean returns
 * null for empty input or any parse failure, and leaves data null when the data array is absent.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveCateIdBean extends ContentBean {

	public int errcode;
	public String errmsg;
	public List<DataEntity> data;

	public static class DataEntity implements Serializable {

		public String cateid;
		public String name;
	}

	public static LiveCateIdBean getBean(String json) {
		LiveCateIdBean bean = null;
		if (StringUtils.isEmpty(json)) {
			return bean;
		}
		try {
			bean = new LiveCateIdBean();
			JSONObject obj = new JSONObject(json);
			bean.errcode = obj.optInt("errcode");
			bean.errmsg = obj.optString("errmsg");
			JSONArray objData = obj.optJSONArray("data");
			if (objData != null) {
				bean.data = new ArrayList<DataEntity>();
				for (int i = 0; i < objData.length(); i++) {
					DataEntity entity = new DataEntity();
					// A non-object element makes the cast or the following optString throw; the
					// catch then returns null for the whole response.
					JSONObject object = (JSONObject) objData.opt(i);
					entity.cateid = object.optString("cateid");
					entity.name = object.optString("name");
					bean.data.add(entity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Clears the partly built bean so no half-filled list reaches the caller.
			bean = null;
		}
		return bean;
	}
}
