/*
 * Builds a PushBean from a push message's JSON. title, contents and url are required strings, id
 * is copied only when present, and type falls back to "0" when absent; getBean does not read
 * docid, which stays 0.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import org.json.JSONObject;

/**
 * 新闻推送实体
 * 
 */
public class PushBean {
	/**
	 * 标题
	 */
	public String title;
	
	/**
	 * 内容
	 */
	public String contents;
	
	/**
	 * 链接地址
	 */
	public String url;
	
	/**
	 * 类型
	 */
	public String type;
	
	/**
	 * 新闻档案号
	 */
	public int docid = 0;
	
	/**
	 * id
	 */
	public String id;
	
	
	public static PushBean getBean(String content) {
		if(StringUtils.isBlank(content)) return null;
		
		PushBean bean = null;
		try {
			bean = new PushBean();
			JSONObject objJson =new JSONObject(content);
			bean.title = objJson.getString("title");
			bean.contents = objJson.getString("contents");
			bean.url = objJson.getString("url");
			if (objJson.has("id")) {
				bean.id = objJson.getString("id");
			}
			
			if (objJson.has("type")) {
				bean.type = objJson.getString("type");
			} else {
				bean.type = "0";
			}
			
		}catch (Exception e) {
		}
		// The bean is created before parsing, so a parse failure or a missing required key returns
		// a partly filled bean instead of null. Only blank input yields null.
		return bean;
	}

}
