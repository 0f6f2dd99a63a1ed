/*
 * Parses a list response into a LiveListBean, copying each data element's keys into a DataEntity.
 * getBean returns null for empty input or when any step throws, and clears the partly built bean
 * in the catch. A missing data array leaves data null rather than empty.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播列表
 */
public class LiveListBean extends ContentBean {

	public int errcode;
	public String errmsg;
	public List<DataEntity> data;

	public static class DataEntity implements Serializable {

		public String avatar;
		/**
		 * 0 when absent or not numeric, since optInt is used.
		 */
		public int channel_status;
		public String cover;
		public String live_h5;
		public String nickname;
		public String shareicon;
		public String sharetxt;
		public String title;
		public String uid;
		public String vurl;
		public String shareurl;
	}

	public static LiveListBean getBean(String json) {
		LiveListBean bean = null;
		if (StringUtils.isEmpty(json)) {
			return bean;
		}
		try {
			bean = new LiveListBean();
			JSONObject obj = new JSONObject(json);
			bean.errcode = obj.optInt("errcode");
			bean.errmsg = obj.optString("errmsg");
			JSONArray objData = obj.optJSONArray("data");
			if (objData != null) {
				bean.data = new ArrayList<DataEntity>();
				for (int i = 0; i < objData.length(); i++) {
					DataEntity entity = new DataEntity();
					// Non-object elements make the cast or the following optString throw, so the
					// catch discards the whole list.
					JSONObject object = (JSONObject) objData.opt(i);
					entity.uid = object.optString("uid");
					entity.live_h5 = object.optString("live_h5");
					entity.cover = object.optString("cover");
					entity.nickname = object.optString("nickname");
					entity.avatar = object.optString("avatar");
					entity.shareurl = object.optString("shareurl");
					entity.title = object.optString("title");
					entity.channel_status = object.optInt("channel_status");
					entity.shareicon = object.optString("shareicon");
					entity.sharetxt = object.optString("sharetxt");
					entity.vurl = object.optString("vurl");
					bean.data.add(entity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Without this reset, the caller would receive a bean created before the failure.
			bean = null;
		}
		return bean;
	}
}
