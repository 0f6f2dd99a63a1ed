/*
 * Parses a list of people (uid, avatar, nickname and selection type) and can render it back in two
 * ways. toJson builds a JSON object that maps each uid to its nickname, and toString joins the
 * nicknames with commas. PassSourceBean.getItem converts each element. The list starts out empty,
 * so both rendering methods also work on a bean built without parsing.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassSourceBeanList extends ContentBean {
	public int errcode;
	public String errmsg;
    public String pageversion;
	/**
	 * Starts as an empty list; getBean replaces it only when a "data" array exists, so otherwise
	 * it stays empty.
	 */
	public ArrayList<PassSourceBean> list = new ArrayList<PassSourceBean>();
	
	public static PassSourceBeanList getBean(String json){
		PassSourceBeanList bean = null;
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            bean = new PassSourceBeanList();
            bean.errcode = jsonObject.optInt("errcode");
            bean.errmsg = jsonObject.optString("errmsg");
            bean.pageversion = jsonObject.optString("pageversion");
            JSONArray array = jsonObject.optJSONArray("data");
            if (array != null) {
                bean.list = new ArrayList<PassSourceBean>();
                for (int i = 0; i < array.length(); i++) {
                    // getItem returns null for a non-object element, and that null is still added,
                    // so the list can hold null entries.
                    PassSourceBean data = PassSourceBean.getItem(array.optJSONObject(i));
                    bean.list.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;
	}
	
	/**
	 * Each entry comes from PassSourceBean.toString, so uids 7 and 9 with nicknames Ann and Bo
	 * give {"7":"Ann","9":"Bo"}; an empty list gives {}.
	 */
	public String toJson(){
		StringBuffer buffer=new StringBuffer();
		buffer.append("{");
		for (int i = 0; i < list.size(); i++) {
			buffer.append(list.get(i).toString());
			if(i<list.size()-1)
				buffer.append(",");
		}
		buffer.append("}");
		return buffer.toString();
		
	}
	
	@Override
	public String toString(){
		StringBuffer buffer=new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			buffer.append(list.get(i).nickname);
			if(i<list.size()-1)
				buffer.append(",");
		}
		return buffer.toString();
	}
	
    public static class PassSourceBean implements Serializable {
        public String uid;
        public String headimgurl;
        public String nickname;
        public int selected_type;

        public static PassSourceBean getItem(JSONObject obj) throws Exception {
            PassSourceBean bean = null;
            if (obj == null) {
                return null;
            }
            bean = new PassSourceBean();
            bean.uid = obj.optString("uid");
            bean.headimgurl = obj.optString("headimgurl");
            bean.nickname = obj.optString("nickname");
            bean.selected_type = obj.optInt("selected_type");
            return bean;
        }
        
        @Override
    	public String toString() {
        	if(uid==null||nickname==null)
				return null;
			StringBuffer buffer =new StringBuffer().append("\"").append(uid).append("\"").append(":\"").append(nickname).append("\"");
    		return buffer.toString();
    	}
    }
}
