/*
 * Extracts only errcode and errmsg from a JSON response, returning null for empty input or when
 * parsing throws.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import org.json.JSONObject;

public class SimpleRequestStatus extends ContentBean {
    public int errcode;
    public String errmsg;

    public static SimpleRequestStatus getBean(String json) {
        SimpleRequestStatus bean = null;
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The bean is made before parsing, so the catch resets it to null rather than
            // returning a blank status with errcode 0.
            bean = new SimpleRequestStatus();
            JSONObject jsonObject = new JSONObject(json);
            bean.errcode = jsonObject.optInt("errcode");
            bean.errmsg = jsonObject.optString("errmsg");
        } catch (Exception e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }
}
