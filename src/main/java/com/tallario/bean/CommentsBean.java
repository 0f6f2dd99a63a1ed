/*
 * Turns a comment-list JSON response into a CommentsBean that holds status fields, one CommentItem
 * per comment and paging numbers. getBean reads the top-level status first, then the nested
 * data.data array, cleaning up each comment's time and name along the way, and then the paging
 * object. Blank input or any parse error yields null instead of a partly filled bean.
 */
package com.tallario.bean;

import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsBean extends ContentBean {
	public int code;
	public String message;
	public List<CommentItem> items;
	public int lastPage;
	public int currentPage;
	public boolean success;
	public String uid;
	public String token;
	public String username;
	public String avatar;
	public String mobile;

	/**
	 * Keys message, code and success are required, so a missing one throws and the method returns
	 * null. items stays null when the response has no data object.
	 */
	public static CommentsBean getBean(String jsonStr) {
		CommentsBean bean = null;
		if (StringUtils.isBlank(jsonStr)) {
			bean = null;
		} else {
			try {
				bean = new CommentsBean();
				JSONObject obj = new JSONObject(jsonStr);
				bean.message = obj.getString("message");
				bean.code = obj.getInt("code");
				bean.success = obj.getBoolean("success");
				JSONObject dataObj = obj.optJSONObject("data");
				if (dataObj != null) {
					JSONArray arrayObj = dataObj.optJSONArray("data");
					int length = arrayObj.length();
					bean.items = new ArrayList<CommentItem>();
					for (int i = 0; i < length; i++) {
						JSONObject itemObj = (JSONObject) arrayObj.opt(i);
						CommentItem temp = new CommentItem();
						temp.id = itemObj.getString("id");
						temp.praise = itemObj.getString("praise");
						temp.replyid = itemObj.getString("replyid");
						temp.jointime = itemObj.getString("jointime");
						if (temp.jointime != null) {
							// The raw join time is replaced by the value StringUtils.formatTime
							// returns for it.
							temp.jointime = StringUtils.formatTime(temp.jointime);
						}
						temp.avatar = itemObj.getString("avatar");
						temp.username = itemObj.getString("username");
						// A blank name, or the literal text "null", is replaced by a fixed default
						// display name.
						if (StringUtils.isBlank(temp.username) | "null".equals(temp.username)) {
							temp.username = "南都网友";
						}
						temp.contents = itemObj.getString("contents");
						temp.isPraise = itemObj.getBoolean("is_praise");

						bean.items.add(temp);
					}
					// Paging is read from a "pager" object; page numbers stay 0 when it or its
					// keys are missing, through optInt.
					JSONObject paperObj = dataObj.optJSONObject("pager");
					Logger2.logInfo("CommentsBean", "paperObj = " + paperObj);
					if (paperObj != null) {
						bean.lastPage = paperObj.optInt("last_page");
						bean.currentPage = paperObj.optInt("current_page");
					}
				}
			} catch (Exception e) {
				// Any failure, including a data object with no inner data array, throws away the
				// partly built bean.
				bean = null;
				e.printStackTrace();
			}
		}
		return bean;
	}

	public static class CommentItem {
		public String id;
		public String praise;
		public String replyid;
		public String jointime;
		public String avatar;
		public String username;
		public String contents;
		public boolean isPraise;
	}
}
