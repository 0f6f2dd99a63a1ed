/*
 * Parses a paged push-history response into a PushListBean. The top-level code and success are
 * read first, then the items array and the paging object nested under data. Each array element
 * becomes a PushItem with its image URLs. Any exception throws away the whole result and returns
 * null, so one malformed item loses the page.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻推送实体
 * 
 */
public class PushListBean extends ContentBean {

	/*** 状态码 */
	public int code;

	/*** 是否成功 */
	public boolean success;

	/** 当前页 */
	public int currentPage;

	/** 最后一页 */
	public int lastPage;
	
	/**
	 * 条目列表
	 */
	public List<PushItem> items;
	
	/**
	 * 每条title
	 * 
	 */
	public static class PushItem {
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
		 * id
		 */
		public String id;

		
		/**
		 * 类型
		 */
		public String type;
		
		/**
		 * 推送时间
		 */
		public String jointime;
		
		/**
		 * 图片列表
		 */
		public List<String> imglist;     
	}

	public static PushListBean getBean(String jsonStr) {
		if (StringUtils.isBlank(jsonStr))
			return null;

		PushListBean bean = null;
		try {
			bean = new PushListBean();
			JSONObject objJson = new JSONObject(jsonStr);
			bean.code = objJson.getInt("code");
			bean.success = objJson.getBoolean("success");

			// When data is absent, items stays null and both page fields stay 0, but the bean is
			// still returned.
			JSONObject dataObj = objJson.optJSONObject("data"); 
			if (dataObj != null) {
				JSONArray arrayObj = dataObj.optJSONArray("data");
				// optJSONArray returns null when the inner data key is missing; length() then
				// throws, and the catch turns the result into null.
				final int length = arrayObj.length();
				bean.items = new ArrayList<PushItem>();

				for (int i = 0; i < length; ++i) {
					// Every element must be a JSON object for this cast, and title, contents, url
					// and jointime are required strings in each one.
					JSONObject itemObj = (JSONObject) arrayObj.opt(i);

					PushItem temp = new PushItem();
					temp.title = itemObj.getString("title");
					temp.contents = itemObj.getString("contents");
					temp.url = itemObj.getString("url");
					temp.jointime = itemObj.getString("jointime");
					
					if (itemObj.has("id")) {
						temp.id = itemObj.getString("id");
					}
					
					if(itemObj.has("type")){
						temp.type = itemObj.getString("type");
					} else {
						temp.type = "0";
					}
					
					// imglist is always a non-null list, and it is empty when the key is missing.
					// Each entry must be a string, or the cast throws.
					temp.imglist = new ArrayList<String>();
					JSONArray imgArray = itemObj.optJSONArray("imglist");
					if(imgArray != null && imgArray.length() > 0){
						for(int j=0; j< imgArray.length(); ++j){
							String url = (String) imgArray.get(j);  
							temp.imglist.add(url);
						}
					}

					bean.items.add(temp);
				}

				// Paging uses optInt, so a missing last_page or current_page becomes 0 instead of
				// failing the parse.
				JSONObject paperObj = dataObj.optJSONObject("paper");
				if(paperObj != null){
					bean.lastPage = paperObj.optInt("last_page");
					bean.currentPage = paperObj.optInt("current_page");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}

}
