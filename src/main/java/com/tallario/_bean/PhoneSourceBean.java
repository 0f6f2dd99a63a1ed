/*
 * Parses a list of name and phone pairs from the "data" array into DataEntity objects, keeping the
 * array order. Empty input returns null, and so does any exception, such as one caused by a
 * non-object element.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneSourceBean extends ContentBean {
	public int errcode;
	public String errmsg;
	public List<DataEntity> data;
	
	public static PhoneSourceBean getBean(String json){
		PhoneSourceBean bean=null;
		if(StringUtils.isEmpty(json)){
			return null;
		}
		try {
			JSONObject jObj = new JSONObject(json);
			bean = new PhoneSourceBean();
			bean.errcode = jObj.optInt("errcode");
			bean.errmsg = jObj.optString("errmsg");
			JSONArray array = jObj.optJSONArray("data");
			// Without a "data" array, data stays null while errcode and errmsg are still set.
			if(array!=null){
				bean.data = new ArrayList<DataEntity>();
				for (int i = 0; i < array.length(); i++) {
					DataEntity entity=new DataEntity();
					JSONObject jTemp = array.optJSONObject(i);
					entity.name = jTemp.optString("name");
					entity.phone = jTemp.optString("phone");
					bean.data.add(entity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}
	
	public static class DataEntity implements Serializable{
		public String name;
		public String phone;
	}
}
