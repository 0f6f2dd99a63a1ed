/*
 * Parses a list of notices into DataEntity records, kept in the order of the "data" array. Each
 * record holds the sender's uid, avatar and username, the text, and timing strings. Every record
 * field, including ctime and isnew, is read as a string. Empty input or any exception during
 * parsing returns null.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeBean extends ContentBean {
	public int errcode;
	public String errmsg;
	public List<DataEntity> data;
	
	public static NoticeBean getBean(String json) {
		NoticeBean bean = null;
		if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
        	JSONObject jsonObject = new JSONObject(json);
            bean = new NoticeBean();
            bean.errcode = jsonObject.optInt("errcode");
            bean.errmsg = jsonObject.optString("errmsg");
            JSONArray array = jsonObject.optJSONArray("data");
            // Without a "data" array, data stays null rather than becoming an empty list.
            if(array!=null){
            	bean.data = new ArrayList<DataEntity>();
            	for (int i = 0; i < array.length(); i++) {
            		DataEntity data = new DataEntity();
                	// A non-object element makes the cast or the following optString call throw,
                	// and the catch then discards the whole list.
                	JSONObject dataObj = (JSONObject) array.opt(i);
                	data.touid = dataObj.optString("touid");
                	data.ctime = dataObj.optString("ctime");
                	data.text = dataObj.optString("text");
                	data.avatar = dataObj.optString("avatar");
                	data.username = dataObj.optString("username");
                	data.isnew = dataObj.optString("isnew");       
                	data.lastdateline = dataObj.optString("lastdateline");
                	bean.data.add(data);
				}
            }
        } catch (Exception e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;
	}
	public static class DataEntity implements Serializable {
		public String ctime;
		public String touid;
		public String text;
		public String avatar;
		public String username;
		public String isnew;
		public String lastdateline;
	}
}
