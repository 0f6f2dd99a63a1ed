/*
 * Maps one home-feed JSON object onto a HomeItem, the element type built by HomeBean.getBean.
 * getItem copies the scalar keys, then fills two optional nested lists. seguserEntityList comes
 * from the list array, with fallback keys for several fields. rollinewsList comes from otherlist,
 * but only when flag equals rollinews. Both nested lists stay null when their array is missing,
 * and exceptions from malformed nested data propagate through the throws clause.
 */
package com.tallario._bean;

import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeItem implements Serializable {

	public String flag;
	public String docid;
	public String uid;
	public String author;
	public String ptime;
	public String title;
	public String extratype;
	public String summary;
	public String video;
	public List<String> imglist;
	public String flagtext;
	public String flagtext_color;
	public int followed;
	public String url;
	public String outlink;
	public int isnew;
	public int imgstyle;
	public String headimgurl;
	public String shareicon;
	public String shareurl;
	public String startime;
	public String endime;
	public int favored;
	public String position;
	public int interval;
	public String praisecount;
	public String flagicon;
	public String indicator;
	public String topnum;
	public int barrages_state;
	public String video_duration;

	/**
	 * Filled from the list array; null when that array is absent.
	 */
	public List<SeguserEntity> seguserEntityList;

	public static class SeguserEntity implements Serializable {

		public String uid;
		public String headimgurl;
		public String cover;
		public String docid;
		public String name;
		public String type;
		public String title;
		public String docnum;
		public String video;
		public String hotlevel;
		public String imgurl;
		public List<String> imglist;
		public String linkurl;
		public String url;
		public String author;
		public String indicator;
		public String flagtext;
		public String flagtext_color;
		public String flagicon;
	}

	/**
	 * Filled from otherlist only for items whose flag is rollinews; null otherwise.
	 */
	public List<StringEntity> rollinewsList;

	public static class StringEntity implements Serializable {

		public String name1;
		public String name2;
	}

	/**
	 * Returns null for a null object. Absent keys give empty strings and 0 for int fields, except
	 * interval.
	 */
	public static HomeItem getItem(JSONObject object) throws Exception {
		if (object == null) {
			return null;
		}
		HomeItem item = new HomeItem();
		item.flag = object.optString("flag");
		item.docid = object.optString("docid");
		item.uid = object.optString("uid");
		item.title = object.optString("title");
		item.extratype = object.optString("extratype");
		item.summary = object.optString("summary");
		item.author = object.optString("author");
		item.ptime = object.optString("ptime");
		item.flagtext = object.optString("flagtext");
		item.flagtext_color = object.optString("flagtext_color");
		item.followed = object.optInt("followed");
		item.url = object.optString("url");
		item.outlink = object.optString("outlink");
		item.isnew = object.optInt("isnew");
		item.imgstyle = object.optInt("imgstyle");
		item.headimgurl = object.optString("headimgurl");
		item.shareicon = object.optString("shareicon");
		item.shareurl = object.optString("shareurl");
		item.startime = object.optString("startime");
		item.endime = object.optString("endime");
		item.favored = object.optInt("favored");
		item.position = object.optString("position");
		// Falls back to 3 when the key is absent or not numeric; for example, a response without
		// interval yields 3, not 0.
		item.interval = object.optInt("interval", 3);
		item.praisecount = object.optString("praisecount");
		item.flagicon = object.optString("flagicon");
		item.indicator = object.optString("indicator");

		item.video = object.optString("video");
		item.topnum = object.optString("topnum");
		item.barrages_state = object.optInt("barrages_state");
		item.video_duration = object.optString("video_duration");

		//<editor-fold desc="imglist">
		item.imglist = StringUtils.toStringList(object.optJSONArray("imglist"));
		//</editor-fold>

		//<editor-fold desc="list">
		JSONArray list = object.optJSONArray("list");
		if (list != null) {
			item.seguserEntityList = new ArrayList<SeguserEntity>();
			JSONObject tempJo;
			SeguserEntity tempEntity;
			for (int i = 0; i < list.length(); i++) {
				// tempJo is null for a non-object element, and the following optString then throws
				// NullPointerException out of getItem.
				tempJo = list.optJSONObject(i);
				tempEntity = new SeguserEntity();
				tempEntity.uid = tempJo.optString("uid");
				tempEntity.headimgurl = tempJo.optString("headimgurl");
				tempEntity.cover = tempJo.optString("cover");
				tempEntity.docid = tempJo.optString("docid");

				// When docid is empty, the entry's id key is used instead, so entries that carry
				// only id still get an identifier.
				if (StringUtils.isEmpty(tempEntity.docid)) {
					tempEntity.docid = tempJo.optString("id");
				}

				tempEntity.name = tempJo.optString("name");
				// An empty name falls back to the nickname key.
				if (StringUtils.isEmpty(tempEntity.name)) {
					tempEntity.name = tempJo.optString("nickname");
				}
				tempEntity.title = tempJo.optString("title");
				tempEntity.video = tempJo.optString("video");
				tempEntity.imgurl = tempJo.optString("imgurl");
				// An empty imgurl falls back to the img key.
				if (StringUtils.isEmpty(tempEntity.imgurl)) {
					tempEntity.imgurl = tempJo.optString("img");
				}
				tempEntity.docnum = tempJo.optString("docnum");
				tempEntity.hotlevel = tempJo.optString("hotlevel");
				tempEntity.linkurl = tempJo.optString("linkurl");
				tempEntity.url = tempJo.optString("url");
				tempEntity.type = tempJo.optString("type");
				// An empty title falls back to the desc key. This check depends only on title, so
				// running it after the other fields makes no difference.
				if (StringUtils.isEmpty(tempEntity.title)) {
					tempEntity.title = tempJo.optString("desc");
				}
				tempEntity.author = tempJo.optString("author");
				tempEntity.indicator = tempJo.optString("indicator");
				tempEntity.flagtext = tempJo.optString("flagtext");
				tempEntity.flagtext_color = tempJo.optString("flagtext_color");
				tempEntity.flagicon = tempJo.optString("flagicon");
				tempEntity.imglist = StringUtils.toStringList(tempJo.optJSONArray("imglist"));
				item.seguserEntityList.add(tempEntity);
			}
		}
		//</editor-fold>

		//<editor-fold desc="otherlist">
		JSONArray otherlist = object.optJSONArray("otherlist");
		if (otherlist != null) {
			// flag comes from optString, so it is non-null here and equals can be called directly.
			if (item.flag.equals("rollinews")) {
				item.rollinewsList = new ArrayList<StringEntity>();
				StringEntity stringEntity;
				for (int j = 0; j < otherlist.length(); j++) {
					// Each otherlist element must itself be an array, because getJSONArray throws
					// JSONException otherwise. Empty inner arrays are skipped.
					if (otherlist.getJSONArray(j).length() != 0) {
						stringEntity = new StringEntity();
						// Only a two-element inner array sets name2. For example, ["a","b"] gives
						// name1 "a" and name2 "b", while ["a"] or ["a","b","c"] set name1 only and
						// leave name2 null.
						if (otherlist.getJSONArray(j).length() == 2) {
							stringEntity.name2 = (String) otherlist.getJSONArray(j).get(1);
						}
						// The String cast throws ClassCastException if the first element is not a
						// string.
						stringEntity.name1 = (String) otherlist.getJSONArray(j).get(0);
						item.rollinewsList.add(stringEntity);
					}
				}
			}
		}
		//</editor-fold>
		return item;
	}
}
