/*
 * Parses the channel-ordering response into four OrderItem lists, read from the "total", "myself",
 * "top" and "hot" arrays in that order, with each entry converted by OrderItem.getOrderItem. A
 * list stays null when its key is missing, and callers must handle that separately from an empty
 * list. getBean does not set banner, icon or state. A failure in any list, or a non-object entry,
 * returns null and loses the lists already built.
 */
package com.tallario.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderBean extends ContentBean {
	public int state;
	public List<OrderItem> total;
	public List<OrderItem> myself;
	public List<OrderItem> top;
	public List<OrderItem> hot;
	public String banner;
	public String icon;

	public static OrderBean getBean(String json) {
		OrderBean bean = null;
		try {
			JSONObject obj = new JSONObject(json);
			bean = new OrderBean();
			JSONArray array = obj.optJSONArray("total");
			if (array != null) {
				int length = array.length();
				bean.total = new ArrayList<OrderItem>();
				for (int i = 0; i < length; i++) {
					JSONObject itemObj = (JSONObject) array.opt(i);
					OrderItem temp = OrderItem.getOrderItem(itemObj);
					bean.total.add(temp);
				}
			}
			// The same array variable is reused for each section, and every block tests it again
			// because optJSONArray returns null for a missing key.
			array = obj.optJSONArray("myself");
			if (array != null) {
				int length = array.length();
				bean.myself = new ArrayList<OrderItem>();
				for (int i = 0; i < length; i++) {
					JSONObject itemObj = (JSONObject) array.opt(i);
					OrderItem temp = OrderItem.getOrderItem(itemObj);
					bean.myself.add(temp);
				}
			}

			array = obj.optJSONArray("top");
			if (array != null) {
				int length = array.length();
				bean.top = new ArrayList<OrderItem>();
				for (int i = 0; i < length; i++) {
					JSONObject itemObj = (JSONObject) array.opt(i);
					OrderItem temp = OrderItem.getOrderItem(itemObj);
					bean.top.add(temp);
				}
			}
			array = obj.optJSONArray("hot");
			if (array != null) {
				int length = array.length();
				bean.hot = new ArrayList<OrderItem>();
				for (int i = 0; i < length; i++) {
					JSONObject itemObj = (JSONObject) array.opt(i);
					OrderItem temp = OrderItem.getOrderItem(itemObj);
					bean.hot.add(temp);
				}
			}
		} catch (Exception e) {
			bean = null;
			e.printStackTrace();
		}
		return bean;
	}

}
