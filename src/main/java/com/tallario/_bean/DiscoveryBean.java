/*
 * Parses a discovery JSON response into a DiscoveryBean that holds three lists: celebrity entries,
 * hot documents and hot categories. The static getBean is the only entry point. It reads the
 * top-level status fields, then walks each array under data and copies named keys into new entity
 * objects. On success, data and all three lists are non-null even when a section is absent, so
 * callers can iterate without null checks. Any exception during parsing discards the partial
 * result and yields null.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoveryBean extends ContentBean {

	/**
	 * Status code from the response; optInt leaves it 0 when the key is missing or not numeric.
	 */
	public int errcode;
	public String errmsg;
	public String lastid;
	public int reqtime;
	public DataEntity data;

	public static class DataEntity implements Serializable {

		public List<CelebrityEntity> celebrity;

		public static class CelebrityEntity implements Serializable {
			public String uid;
			public String nickname;
			public String headimgurl;
			public String shareicon;
		}

		public List<HotdocsEntity> hotdocs;

		public static class HotdocsEntity implements Serializable {

			public String docid;
			public String uid;
			public String title;
			public String summary;
			public String author;
			public String ptime;
			public String flag;
			public String position;
			public int favored;
			public int followed;
			public int imgstyle;
			public int replyneed;
			public String headimgurl;
			public String shareicon;
			public List<String> imglist;
			public String praisecount;
			public String url;
		}

		public List<HotcateEntity> hotcate;

		public static class HotcateEntity implements Serializable {

			public String id;
			public String name;
			public String titleimg;
			public String title;
			public String img;
		}
	}

	/**
	 * Returns null for empty input or when any step throws; otherwise returns a bean whose data
	 * and lists are all non-null.
	 */
	public static DiscoveryBean getBean(String json) {
		DiscoveryBean bean = null;
		if (StringUtils.isEmpty(json)) {
			return bean;
		}
		try {
			bean = new DiscoveryBean();
			JSONObject obj = new JSONObject(json);
			bean.errcode = obj.optInt("errcode");
			bean.errmsg = obj.optString("errmsg");
			bean.lastid = obj.optString("lastid");
			bean.reqtime = obj.optInt("reqtime");
			// The entity and its three lists are created before data is checked, so a response
			// without data still yields empty, non-null lists.
			bean.data = new DataEntity();
			bean.data.celebrity = new ArrayList<>();
			bean.data.hotdocs = new ArrayList<>();
			bean.data.hotcate = new ArrayList<>();
			JSONObject objData = obj.optJSONObject("data");
			if (objData != null) {
				JSONArray list_celebrity = objData.optJSONArray("celebrity");
				JSONArray list_hotdocs = objData.optJSONArray("hotdocs");
				JSONArray list_hotcate = objData.optJSONArray("hotcate");
				if (list_celebrity != null) {
					JSONObject tempObj;
					DataEntity.CelebrityEntity entity;
					// Each element must be a JSON object. For anything else, optJSONObject gives
					// null and the next optString throws, which the catch turns into a null result
					// for the whole response.
					for (int i = 0; i < list_celebrity.length(); i++) {
						tempObj = list_celebrity.optJSONObject(i);
						entity = new DataEntity.CelebrityEntity();
						entity.uid = tempObj.optString("uid");
						entity.nickname = tempObj.optString("nickname");
						entity.headimgurl = tempObj.optString("headimgurl");
						entity.shareicon = tempObj.optString("shareicon");
						bean.data.celebrity.add(entity);
					}
				}
				if (list_hotdocs != null) {
					JSONObject tempObj;
					DataEntity.HotdocsEntity entity;
					for (int i = 0; i < list_hotdocs.length(); i++) {
						tempObj = list_hotdocs.optJSONObject(i);
						entity = new DataEntity.HotdocsEntity();
						entity.docid = tempObj.optString("docid");
						entity.uid = tempObj.optString("uid");
						entity.title = tempObj.optString("title");
						entity.summary = tempObj.optString("summary");
						entity.author = tempObj.optString("author");
						entity.ptime = tempObj.optString("ptime");
						entity.flag = tempObj.optString("flag");
						entity.position = tempObj.optString("position");
						entity.favored = tempObj.optInt("favored");
						entity.followed = tempObj.optInt("followed");
						entity.imgstyle = tempObj.optInt("imgstyle");
						entity.replyneed = tempObj.optInt("replyneed");
						entity.headimgurl = tempObj.optString("headimgurl");
						entity.shareicon = tempObj.optString("shareicon");
						entity.praisecount = tempObj.optString("praisecount");
						// The list's shape for a missing imglist array depends on
						// StringUtils.toStringList.
						entity.imglist = StringUtils.toStringList(tempObj.optJSONArray("imglist"));
						bean.data.hotdocs.add(entity);
					}
				}
				if (list_hotcate != null) {
					JSONObject tempObj;
					DataEntity.HotcateEntity entity;
					for (int i = 0; i < list_hotcate.length(); i++) {
						tempObj = list_hotcate.optJSONObject(i);
						entity = new DataEntity.HotcateEntity();
						entity.id = tempObj.optString("id");
						entity.name = tempObj.optString("name");
						entity.titleimg = tempObj.optString("titleimg");
						entity.title = tempObj.optString("title");
						entity.img = tempObj.optString("img");
						bean.data.hotcate.add(entity);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Resetting bean here keeps the caller from receiving a half-filled object built
			// before the failure.
			bean = null;
		}
		return bean;
	}
}
