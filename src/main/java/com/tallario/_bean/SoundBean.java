/*
 * Parses an audio response whose optional data object supplies audio_url and isshow, both kept as
 * strings. Empty input returns null.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class SoundBean extends ContentBean {
    public int errcode;
    public String errmsg;
    public DataEntity data;

    public static SoundBean getBean(String json) {
        SoundBean bean = null;
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The bean is created only after parsing succeeds, so malformed JSON returns null. A
            // missing "data" object leaves data null but keeps errcode and errmsg.
            bean = new SoundBean();
            bean.errcode = jsonObject.optInt("errcode");
            bean.errmsg = jsonObject.optString("errmsg");
            JSONObject dataObj = jsonObject.optJSONObject("data");
            if (dataObj != null) {
                bean.data = new DataEntity();
                bean.data.audio_url = dataObj.optString("audio_url");
                bean.data.isshow = dataObj.optString("isshow");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    public static class DataEntity implements Serializable {
        public String audio_url;
        public String isshow;
    }
}
