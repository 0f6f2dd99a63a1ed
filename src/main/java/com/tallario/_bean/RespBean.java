/*
 * Reads only errcode and errmsg from a JSON response, returning null for empty input or for text
 * that is not a JSON object.
 */
package com.tallario._bean;

import com.tallario.common.StringUtils;

import org.json.JSONObject;

public class RespBean {
	public int errcode;
	public String errmsg;
	public static RespBean getBean(String json){
		RespBean bean=null;
		if(StringUtils.isEmpty(json)){
			return null;
		}
		try {
			JSONObject jObj = new JSONObject(json);
			bean = new RespBean();
			bean.errcode = jObj.optInt("errcode");
			bean.errmsg = jObj.optString("errmsg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
}
