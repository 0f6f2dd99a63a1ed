/*
 * Parses a photo-gallery JSON document into a PhotoBean: metadata strings copied key for key, a
 * normalized title and comment count, and an imglist of PhotoData built by PhotoData.getPhotoData.
 * Unlike the other parsers it lets parse errors propagate to the caller.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoBean extends ContentBean {
	// id
	// 标题
	// title
	// 作者
	// author
	// 出品人
	// drawer
	// 图片作者
	// pic_author
	// app编辑
	// app_editor
	// 渠道
	// source_type
	// 联系方式
	// connector
	// 作者单位
	// department
	// 简要评述
	// commentary
	// 管理员id
	// admin_id
	// 创建人
	// create_uid
	// 摘要
	// summary
	// 图集
	// imglist
	// 图集长度
	// imgsum
	// 阅读次数
	// commentnum
	// 创建时间
	// creat_time
	// 发布时间
	// publish_time
	// 更新时间
	// update_time
	// 来源
	// source
	// 状态
	// status
	// 标题大图
	// title_img
	public String id;
	public String title;
	public String author;
	public String drawer;
	public String pic_author;
	public String app_editor;
	public String source_type;
	public String connector;
	public String department;
	public String commentary;
	public String admin_id;
	public String create_uid;
	public String summary;
	public List<PhotoData> imglist;
	public String imgsum;
	public String commentnum;
	public String creat_time;
	public String publish_time;
	public String update_time;
	public String source;
	public String status;
	/**
	 * needRefresh is not set by getBean and stays false there.
	 */
	public boolean needRefresh;
	public String title_img;

	/**
	 * Returns null only for empty input; malformed JSON or a non-object imglist entry throws to
	 * the caller instead.
	 */
	public static PhotoBean getBean(String json) throws Exception {
		if (StringUtils.isEmpty(json)) {
			return null;
		}
		PhotoBean bean = new PhotoBean();
		JSONObject root = new JSONObject(json);
		bean.id = root.optString("id");
		bean.title = root.optString("title");
		bean.title_img = root.optString("title_img");
		// Guarantees a non-null title, setting "" whenever StringUtils.isEmpty judges it empty.
		if (StringUtils.isEmpty(bean.title)) {
			bean.title = "";
		}
		bean.author = root.optString("author");
		bean.drawer = root.optString("drawer");
		bean.pic_author = root.optString("pic_author");
		bean.app_editor = root.optString("app_editor");
		bean.source_type = root.optString("source_type");
		bean.connector = root.optString("connector");
		bean.department = root.optString("department");
		bean.commentary = root.optString("commentary");
		bean.admin_id = root.optString("admin_id");
		bean.create_uid = root.optString("create_uid");
		bean.summary = root.optString("summary");
		bean.commentnum = root.optString("commentnum");

		// Normalizes blank or null-text counts to "0": for example " Null " lowercases and trims
		// to "null", so commentnum becomes "0"; "12" is kept as is.
		if (bean.commentnum == null || bean.commentnum.trim().equals("")
				|| bean.commentnum.toLowerCase().trim().equals("null")) {
			bean.commentnum = "0";
		}

		bean.creat_time = root.optString("creat_time");
		bean.publish_time = root.optString("publish_time");
		bean.update_time = root.optString("update_time");
		bean.source = root.optString("source");
		bean.status = root.optString("status");
		bean.imgsum = root.optString("imgsum");
		JSONArray array = root.optJSONArray("imglist");
		// imglist stays null, not an empty list, when the array is absent or has no entries.
		if (array != null && array.length() > 0) {
			int len = array.length();
			bean.imglist = new ArrayList<PhotoData>();
			// Entries are converted in order, so an imglist index matches the JSON array index.
			for (int i = 0; i < len; i++) {
				PhotoData ndp = PhotoData.getPhotoData((JSONObject) array
						.opt(i));
				bean.imglist.add(ndp);
			}
		}
		return bean;
	}
}
