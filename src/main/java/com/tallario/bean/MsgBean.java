/*
 * Parses a message detail response into status fields plus the message's id, title, contents and
 * join time, with ContentBean supplying a load timestamp.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import org.json.JSONObject;

/**
 * 类描述：消息详情
 */
public class MsgBean extends ContentBean {

	/**
	 * 提示信息
	 */
	public String message;
	/**
	 * 状态码
	 */
	public int code;
	/**
	 * 是否成功
	 */
	public boolean success;

	/**
	 * ID
	 */
	public String id;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 内容
	 */
	public String contents;
	/**
	 * 添加时间
	 */
	public String jointime;

	/**
	 * Message fields are read from data and are all required when data exists; a missing one, or
	 * any missing top-level key, returns null. initTime is not set here.
	 */
	public static MsgBean getBean(String json) {
		MsgBean bean = null;
		if (!StringUtils.isEmpty(json)) {
			try {
				bean = new MsgBean();
				JSONObject jO = new JSONObject(json);
				bean.message = jO.getString("message");
				bean.code = jO.getInt("code");
				bean.success = jO.getBoolean("success");
				JSONObject jO_Msg = jO.optJSONObject("data");
				if (jO_Msg != null) {
					bean.id = jO_Msg.getString("id");
					bean.title = jO_Msg.getString("title");
					bean.contents = jO_Msg.getString("contents");
					bean.jointime = jO_Msg.getString("jointime");
				}
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}
}
