/*
 * Parses the home-page category list: a required integer status plus an optional data array whose
 * objects each become a WeiItem. All six item fields are required strings, so one missing key
 * discards the whole bean. getBean never sets lastPage or currentPage, which stay 0.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页分类(这里主要对应首页上面条目的微信...）
 * 
 */
public class WeiBean extends ContentBean {
	public int status;

	public List<WeiItem> items;

	public int lastPage;

	public int currentPage;

	/**
	 * 每条title
	 * 
	 */
	public static class WeiItem {

		/**
		 * 标题
		 */
		public String name;

		/**
		 * 频道
		 */
		public String channel_id;

		/**
		 * 类型
		 */
		public String type;

		/**
		 * 链接地址
		 */
		public String link;

		/**
		 * 摘要
		 */
		public String digest;

		/**
		 * 图片地址
		 */
		public String logo;
	}

	public static WeiBean getBean(String jsonStr) {
		if (StringUtils.isBlank(jsonStr))
			return null;

		WeiBean bean = null;
		try {
			bean = new WeiBean();
			JSONObject objJson = new JSONObject(jsonStr);
			bean.status = objJson.getInt("status");

			JSONArray arrayObj = objJson.optJSONArray("data");
			// A missing data array leaves items null rather than empty, so callers must check for
			// null.
			if (arrayObj != null) {
				final int length = arrayObj.length();
				bean.items = new ArrayList<WeiItem>();
				for (int i = 0; i < length; ++i) {
					JSONObject itemObj = (JSONObject) arrayObj.opt(i);

					WeiItem temp = new WeiItem();

					temp.name = itemObj.getString("name");
					temp.channel_id = itemObj.getString("channel_id");
					temp.type = itemObj.getString("type");
					temp.link = itemObj.getString("link");
					temp.digest = itemObj.getString("digest");
					temp.logo = itemObj.getString("logo");

					bean.items.add(temp);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			// Resetting to null makes any failure, including an array element that is not an
			// object, return null instead of a partial bean.
			bean = null;
		}
		return bean;
	}

}
