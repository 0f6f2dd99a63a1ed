/*
 * Parses the user's subscribed channels from a top-level JSON array into myself, converting each
 * entry with OrderItem.getOrderItem.
 */
package com.tallario.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderBean extends ContentBean{
	public int state;
	public List<OrderItem> myself;
	
	public static MyOrderBean getBean(String json) {
		MyOrderBean bean = null;
		try {
			JSONArray array = new JSONArray(json);
			bean = new MyOrderBean();
			if (array != null) {
				int length = array.length();
				bean.myself = new ArrayList<OrderItem>();
				for (int i = 0; i < length; i++) {
					JSONObject itemObj = (JSONObject) array.opt(i);
					OrderItem temp = OrderItem.getOrderItem(itemObj);
					// A row shows two articles, so a channel with fewer is left out of the list.
					if (temp != null && temp.news != null && temp.news.size() >= 2) {
						// For example, a channel whose news array holds one article, or that has
						// no news array at all, is dropped.
						bean.myself.add(temp);
					}
				}
			}
		} catch (Exception e) {
			// On failure, an empty bean with myself set to null is returned instead of null.
			bean = new MyOrderBean();
			e.printStackTrace();
		}
		return bean;
	}
}
