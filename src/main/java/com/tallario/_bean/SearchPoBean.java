/*
 * Parses user search results into DataEntity records holding uid, nickname, profile and avatar, in
 * the order of the "data" array. Empty input returns null.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPoBean extends ContentBean {
	public int errcode;
	public String errmsg;
	public List<DataEntity> data;
	
	public static SearchPoBean getBean(String json){
		SearchPoBean bean = null;
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The bean exists before parsing, so the catch has to reset it to null. A malformed
            // string or a non-object array element then returns null instead of a blank bean.
            bean = new SearchPoBean();
            JSONObject jsonObject = new JSONObject(json);
            bean.errcode = jsonObject.optInt("errcode");
            bean.errmsg = jsonObject.optString("errmsg");
            JSONArray array = jsonObject.optJSONArray("data");
            // Without a "data" array, data stays null.
            if(array!=null){
            	bean.data = new ArrayList<DataEntity>();
            	for (int i = 0; i < array.length(); i++) {
                	DataEntity data = new DataEntity();
                	JSONObject dataObj = (JSONObject) array.opt(i);
                	data.uid = dataObj.optString("uid");
                	data.nickname = dataObj.optString("nickname");
                	data.profile = dataObj.optString("profile");
                	data.headimgurl = dataObj.optString("headimgurl");
                	bean.data.add(data);
				}
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;
	}
	
	public static class DataEntity implements Serializable{
		public String uid;
		public String nickname;
		public String profile;
		public String headimgurl;
	}
}
