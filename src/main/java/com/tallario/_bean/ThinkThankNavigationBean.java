/*
 * Parses a JSON response into a ThinkThankNavigationBean: errcode, errmsg and a list of entries,
 * each carrying name, type and api strings. getBean returns null for empty input or when parsing
 * throws, including when a data element is not a JSON object. data stays null if the "data" array
 * is absent, and otherwise holds one entry per element in order.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThinkThankNavigationBean extends ContentBean {
	public int errcode ;// 	Int (0: 正确 -1: 错误)
	public String errmsg;// 	String
	public List<ThinkThankEntity> data;

	public static ThinkThankNavigationBean getBean(String jsonStr){
		if(StringUtils.isEmpty(jsonStr)) return null;
		ThinkThankNavigationBean bean = null;
		try{
			JSONObject rootObj = new JSONObject(jsonStr);
			bean = new ThinkThankNavigationBean();
			bean.errcode = rootObj.optInt("errcode");
			bean.errmsg = rootObj.optString("errmsg");
			JSONArray dataArray = rootObj.optJSONArray("data");
			if( dataArray != null){
				bean.data = new ArrayList<ThinkThankNavigationBean.ThinkThankEntity>();
				for (int i = 0; i < dataArray.length(); i++) {
					ThinkThankEntity thinkThankEntity = new ThinkThankEntity();
					// The cast throws for a non-object element; the catch then discards the whole
					// bean, not just this entry.
					JSONObject arrayDataJSonObjRoot = (JSONObject) dataArray.opt(i);
					// All three fields are read as strings, so a missing key gives "" and a number
					// gives its text form.
					thinkThankEntity.name = arrayDataJSonObjRoot.optString("name");
					thinkThankEntity.type = arrayDataJSonObjRoot.optString("type");
					thinkThankEntity.api = arrayDataJSonObjRoot.optString("api");
					bean.data.add(thinkThankEntity);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}

	public static class ThinkThankEntity implements Serializable {
		public String name;// 	String
		public String type;
		public String api;
	}
}
