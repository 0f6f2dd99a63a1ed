/*
 * Maps one gallery image JSON object to its id, url and note, each "" when absent; a null object
 * throws.
 */
package com.tallario.bean;

import org.json.JSONObject;

public class PhotoData {
	// id
	// url 图片地址
	// note 备注
	public String id;
	public String url;
	public String note;

	public static PhotoData getPhotoData(JSONObject object) throws Exception {
		PhotoData data = new PhotoData();
		data.id = object.optString("id");
		data.url = object.optString("url");
		data.note = object.optString("note");

		return data;
	}
}
