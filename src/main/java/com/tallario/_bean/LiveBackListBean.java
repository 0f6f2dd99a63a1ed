/*
 * Parses a response whose data object holds a doclist array into a LiveBackListBean, copying each
 * array element into a DocListEntity. data is created only when doclist exists, so it stays null
 * when the array is absent. The result is assigned only after parsing finishes, so any exception
 * yields null.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveBackListBean extends ContentBean {

	public int errcode;
	public String errmsg;
	public DataEntity data;

	public static class DataEntity implements Serializable {

		public List<DocListEntity> doclist;

		public static class DocListEntity implements Serializable {

			public String praisecount;
			public int imgstyle;
			public String headimgurl;
			public int followed;
			public List<String> imglist;
			public String flagicon;
			public String flagtext;
			public String flagtext_color;
			public String indicator;
			public String ptime;
			public String author;
			public String uid;
			public String title;
			public String docid;
			public String url;
		}
	}

	public static LiveBackListBean getBean(String json) {
		LiveBackListBean bean = null;
		if (StringUtils.isEmpty(json)) {
			return bean;
		}
		try {
			LiveBackListBean _bean = new LiveBackListBean();
			JSONObject obj = new JSONObject(json);
			_bean.errcode = obj.optInt("errcode");
			_bean.errmsg = obj.optString("errmsg");
			// Without a data object, optJSONObject returns null and the chained call throws
			// NullPointerException, which the catch turns into a null result. A data object
			// without doclist instead gives a bean with null data.
			JSONArray doclist = obj.optJSONObject("data").optJSONArray("doclist");
			if (doclist != null) {
				_bean.data = new DataEntity();
				_bean.data.doclist = new ArrayList<DataEntity.DocListEntity>();
				JSONObject tempObj;
				DataEntity.DocListEntity entity;
				for (int i = 0; i < doclist.length(); i++) {
					// A non-object element gives a null tempObj, and the next call throws,
					// discarding the whole result.
					tempObj = doclist.optJSONObject(i);
					entity = new DataEntity.DocListEntity();
					entity.praisecount = tempObj.optString("praisecount");
					// How a missing imglist array is represented depends on
					// StringUtils.toStringList.
					entity.imglist = StringUtils.toStringList(tempObj.optJSONArray("imglist"));
					entity.followed = tempObj.optInt("followed");
					entity.headimgurl = tempObj.optString("headimgurl");
					entity.imgstyle = tempObj.optInt("imgstyle");
					entity.ptime = tempObj.optString("ptime");
					entity.author = tempObj.optString("author");
					entity.title = tempObj.optString("title");
					entity.uid = tempObj.optString("uid");
					entity.docid = tempObj.optString("docid");
					entity.url = tempObj.optString("url");
					entity.flagicon = tempObj.optString("flagicon");
					entity.flagtext = tempObj.optString("flagtext");
					entity.flagtext_color = tempObj.optString("flagtext_color");
					entity.indicator = tempObj.optString("indicator");
					_bean.data.doclist.add(entity);
				}
			}
			bean = _bean;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
}
