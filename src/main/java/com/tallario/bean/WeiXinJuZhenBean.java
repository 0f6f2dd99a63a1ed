/*
 * Parses the response the same way SearchBean does: state comes from optInt and is 0 when absent,
 * and each object in the optional data array becomes a NewsItem through NewsItem.getNewsItem. An
 * unparsable string, or any failure while building items, returns null; a missing data array
 * leaves items null.
 */
package com.tallario.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微信聚阵的bean
 *
 */
public class WeiXinJuZhenBean extends ContentBean{
	
	/**状态码*/
	public int state;
	/** news 列表 */
	public List<NewsItem> items;
	
	public static WeiXinJuZhenBean getBean(String json){
		JSONObject objJson;
		WeiXinJuZhenBean bean ;
		try
		{
			objJson = new JSONObject(json);
			bean = new WeiXinJuZhenBean();
		}catch(Exception e)
		{
			return null;
		}
		try
		{
			bean.state = objJson.optInt("state");
			
			JSONArray array = objJson.optJSONArray("data");
			if (array != null) {
				final int length = array.length();
				bean.items = new ArrayList<NewsItem>();			

				for (int i = 0; i < length; ++i) {
					JSONObject itemObj = (JSONObject) array.opt(i);

					NewsItem temp = NewsItem.getNewsItem(itemObj);					
					bean.items.add(temp);
				}
			}
			
		}catch(Exception e)
		{
			return null;
		}

		return bean;
	}

}
