/*
 * Parses an initialisation response into an InfoInitBean with optional nested notice and perm
 * objects under data. getBean creates each nested entity only when its JSON object is present, so
 * data, notice and perm can each be null independently. Whenever a data object is present, the lvb
 * value is logged, or a null marker when perm is absent. Failures return null because the result
 * is assigned only after parsing completes.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class InfoInitBean extends ContentBean {

	public int errcode;
	public String errmsg;
	public DataEntity data;

	public static class DataEntity implements Serializable {

		public String opentab;

		public NoticeEntity notice;

		public static class NoticeEntity implements Serializable {

			/**
			 * pm and me are 0 when notice exists but lacks the key.
			 */
			public int pm;
			public int me;
		}

		public PermEntity perm;

		public static class PermEntity implements Serializable {

			public int lvb;
		}
	}

	public static InfoInitBean getBean(String json) {
		InfoInitBean bean = null;
		if (StringUtils.isEmpty(json)) {
			return bean;
		}
		try {
			JSONObject obj = new JSONObject(json);
			InfoInitBean _bean = new InfoInitBean();
			_bean.errcode = obj.optInt("errcode");
			_bean.errmsg = obj.optString("errmsg");
			JSONObject objData = obj.optJSONObject("data");
			if (objData != null) {
				JSONObject objNotice = objData.optJSONObject("notice");
				JSONObject objPerm = objData.optJSONObject("perm");
				_bean.data = new DataEntity();
				_bean.data.opentab = objData.optString("opentab");
				if (objNotice != null) {
					_bean.data.notice = new DataEntity.NoticeEntity();
					_bean.data.notice.pm = objNotice.optInt("pm");
					_bean.data.notice.me = objNotice.optInt("me");
				}
				if (objPerm != null) {
					_bean.data.perm = new DataEntity.PermEntity();
					_bean.data.perm.lvb = objPerm.optInt("lvb");
					// Logged only when perm is present; the else branch logs a null marker so both
					// cases leave a trace.
					Logger2.logInfo("InfoInitBean", "initBean lvb=" + _bean.data.perm.lvb);
				} else {
					Logger2.logInfo("InfoInitBean", "initBean lvb=null");
				}
			}
			bean = _bean;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
}
