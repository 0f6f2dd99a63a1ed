/*
 * Parses a hot-comments response in which data is a flat array rather than a paged object,
 * producing one HotCommentItem per entry. code is required; blank input or any exception makes
 * getBean return null. Only id, uid, praise, username, isPraise, contents and avatar are filled,
 * and the other HotCommentItem fields stay null.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotCommentsBean extends ContentBean {
	public int code;
	public String token;
	public List<HotCommentItem> items;

	public static HotCommentsBean getBean(String jsonStr) {
		HotCommentsBean bean = null;
		if (StringUtils.isBlank(jsonStr)) {
			bean = null;
		} else {
			try {
				bean = new HotCommentsBean();
				JSONObject obj = new JSONObject(jsonStr);
				bean.code = obj.getInt("code");
				JSONArray arrayObj = obj.optJSONArray("data");
				if (arrayObj != null) {
					int length = arrayObj.length();
					bean.items = new ArrayList<HotCommentItem>();
					for (int i = 0; i < length; i++) {
						JSONObject itemObj = (JSONObject) arrayObj.opt(i);
						HotCommentItem temp = new HotCommentItem();
						temp.id = itemObj.getString("id");
						temp.uid = itemObj.getString("uid");
						temp.praise = itemObj.getString("praise");
						temp.username = itemObj.getString("username");
						
						// is_praise may be absent and then counts as not praised, while id, uid,
						// praise, username, contents and avatar are required.
						if(itemObj.has("is_praise")){
							temp.isPraise = itemObj.getBoolean("is_praise");
						}else{
							temp.isPraise = false;
						}
						
						// Blank names and the literal text "null" fall back to the same fixed
						// default name that CommentsBean uses.
						if (StringUtils.isBlank(temp.username) | "null".equals(temp.username)) {
							temp.username = "南都网友";
						}
						temp.contents = itemObj.getString("contents");
						temp.avatar = itemObj.getString("avatar");
						bean.items.add(temp);
					}
				}
			} catch (Exception e) {
				bean = null;
				e.printStackTrace();
			}
		}
		return bean;
	}

	public static class HotCommentItem {
		public String id;
		public String articleid;
		public String praise;
		public String replyid;
		public String jointime;
		public String avatar;
		public String username;
		public String contents;
		public String state;
		public String uid;
		public String joinip;
		public String doctype;
		public String local;
		public boolean isPraise;
	}
}
