/*
 * Parses one article's detail JSON into a NewsPagerBean. title, digest, adv, author, ptime,
 * replyCount and content are required, so blank input or a missing key returns null. upvote,
 * hide_title, source, zhibo and imglist are optional.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsPagerBean extends ContentBean {
	public List<String> imglist;
	public String title;
	public String digest;
	public String adv;// 广告
	public String author;// 作者
	public String ptime;// 时间
	public int upvote;// 投票
	public String replyCount;// 跟贴数
	public String content;
	public int hideTitle = 0; // 1是头条显示标题，否则不显示
	public boolean needRefresh;
	public String source;

	public static NewsPagerBean getBean(String jsonStr) {
		NewsPagerBean bean = null;
		if (StringUtils.isBlank(jsonStr)) {
			bean = null;
		} else {
			try {
				bean = new NewsPagerBean();
				JSONObject obj = new JSONObject(jsonStr);
				bean.title = obj.getString("title");
				bean.digest = obj.getString("digest");
				bean.adv = obj.getString("adv");
				bean.author = obj.getString("author");
				bean.ptime = obj.getString("ptime");
				bean.replyCount = obj.getString("replyCount");
				// An empty reply count is stored as "0".
				if (bean.replyCount == null || bean.replyCount.length() == 0) {
					bean.replyCount = "0";
				}

				// Each optional number has its own try, so a missing or non-numeric value falls
				// back to 0 without failing the whole parse.
				try {
					bean.upvote = obj.getInt("upvote");
				} catch (Exception e) {
					bean.upvote = 0;
				}
				try {
					bean.hideTitle = obj.getInt("hide_title");
				} catch (Exception e) {
					bean.hideTitle = 0;
				}

				bean.content = obj.getString("content");
				bean.source = obj.optString("source", "");

				String zhibo = obj.optString("zhibo");
				// Only the exact string "1" for zhibo sets needRefresh; anything else, including a
				// missing key, leaves it false.
				if ("1".equals(zhibo)) {
					bean.needRefresh = true;
				} else {
					bean.needRefresh = false;
				}

				// imglist is never null; each element is cast to String, so a non-string entry
				// throws and the bean becomes null.
				bean.imglist = new ArrayList<String>();
				JSONArray imgArray = obj.optJSONArray("imglist");
				if (imgArray != null && imgArray.length() > 0) {
					for (int i = 0; i < imgArray.length(); i++) {
						bean.imglist.add((String) imgArray.get(i));
					}
				}
			} catch (Exception e) {
				bean = null;
				e.printStackTrace();
			}
		}
		return bean;
	}
}
