/*
 * Parses a search response into a list of NewsItem, each built by NewsItem.getNewsItem from one
 * element of the data array. The parse is split into two try blocks, but both return null on
 * failure. state defaults to 0 through optInt, and items stays null when data is absent.
 */
package com.tallario.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索的bean
 *
 */
public class SearchBean extends ContentBean{
	
	/**状态码*/
	public int state;
	/** news 列表 */
	public List<NewsItem> items;
	
	public static SearchBean getBean(String json){
		JSONObject objJson;
		SearchBean bean ;
		try
		{
			objJson = new JSONObject(json);
			bean = new SearchBean();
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
