/*
 * Parses QQ user info into the inherited nickname and poitrait fields, taking the picture from
 * figureurl_qq_2.
 */
package com.tallario.bean;

import com.tallario.common.StringUtils;

import org.json.JSONObject;

/**
 * 类描述：qq信息成功时返回的
 */
public class QQInfoBean extends OtherLoginInfoBean {



	/**
	 * Both keys are required; otherwise, or on empty input, the result is null.
	 */
	public static QQInfoBean getBean(String json) {
		QQInfoBean bean = null;
		if (!StringUtils.isEmpty(json)) {
			try {
				bean = new QQInfoBean();
				JSONObject jO = new JSONObject(json);
				bean.nickname = jO.getString("nickname");
				bean.poitrait = jO.getString("figureurl_qq_2");
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
