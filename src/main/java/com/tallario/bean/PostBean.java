/*
 * Parses a JSON response with message, code and success into a PostBean. getBean returns null when
 * StringUtils.isBlank accepts the input, or when any of the three keys is missing or has the wrong
 * type, after printing the exception.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import org.json.JSONObject;

/**
 * 评论bean
 */
public class PostBean {
	/**评论消息*/
	public String message;
	
	/**token*/
	public String token;
	
	/**状态码*/
	public int code;
	
	/**是否成功*/
	public boolean success;
	
	public static PostBean getBean(String jsonStr){
		if(StringUtils.isBlank(jsonStr)) return null;
		
		try {
			PostBean bean = new PostBean();
			JSONObject objJson = new JSONObject(jsonStr);
			bean.message = objJson.getString("message");
			bean.code = objJson.getInt("code");
			bean.success = objJson.getBoolean("success");
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;		
		
	}
}
