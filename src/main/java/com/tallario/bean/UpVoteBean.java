/*
 * Reads status and msg, both required strings, from an upvote JSON response. getBean returns null
 * on blank input, or after printing the stack trace when either key is missing.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import org.json.JSONObject;

/**
 * 点赞 bean
 */
public class UpVoteBean extends ContentBean{
	/**赞消息*/
	public String msg;
	
	/**状态以及状态码*/
	public String status;
	
	public static UpVoteBean getBean(String jsonStr){
		if(StringUtils.isBlank(jsonStr)) return null;
		
		try {
			UpVoteBean bean = new UpVoteBean();
			JSONObject objJson = new JSONObject(jsonStr);
			bean.status = objJson.getString("status");
			bean.msg = objJson.getString("msg");
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;		
		
	}
	
}
