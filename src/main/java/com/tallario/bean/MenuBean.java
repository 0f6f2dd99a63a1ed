/*
 * Builds the menu from two arrays, "navs" into items and "citys" into citys, converting each entry
 * with MenuData.getOrderItem.
 */
package com.tallario.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuBean extends ContentBean {
	public List<MenuData> items;
	
	public List<MenuData> citys;
	
	public static MenuBean getBean(String json) {
		MenuBean bean = null;
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray array = obj.optJSONArray("navs");
			bean = new MenuBean();
			if (array != null) {
				int length = array.length();
				bean.items = new ArrayList<MenuData>();
				for (int i = 0; i < length; i++) {
					JSONObject itemObj = (JSONObject) array.opt(i);
					MenuData temp = MenuData.getOrderItem(itemObj);
					// Entries for which MenuData.getOrderItem returns null are skipped, so list
					// positions need not match the JSON array.
					if(temp!=null){
						bean.items.add(temp);
					}
					
				}
			}
			
			array = obj.optJSONArray("citys");
			if (array != null) {
				int length = array.length();
				bean.citys = new ArrayList<MenuData>();
				for (int i = 0; i < length; i++) {
					JSONObject itemObj = (JSONObject) array.opt(i);
					MenuData temp = MenuData.getOrderItem(itemObj);
					if(temp!=null){
						bean.citys.add(temp);
					}
					
				}
			}
		} catch (Exception e) {
			// Failure yields an empty MenuBean rather than null, and any items already parsed are
			// discarded.
			bean = new MenuBean();
			e.printStackTrace();
		}
		return bean;
	}
}
