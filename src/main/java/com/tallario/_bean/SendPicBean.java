/*
 * Parses an image upload response that may use errcode/errmsg or a second set of status fields:
 * status, info, statusCode, message, navTabId, callbackType and forwardUrl. Each key is read on
 * its own, so whichever keys are absent keep their defaults. The address of the uploaded image
 * comes from data.imgurl.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class SendPicBean extends ContentBean {
    public int errcode;
    public String errmsg;
    public DataEntity data;
    public int statusCode;
    public int message;
    public String forwardUrl;
    public String callbackType;
    public String navTabId;
    public int info;
    public int status;

    public static SendPicBean getBean(String json) {
        SendPicBean bean = null;
        if (!StringUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // The bean is created only after parsing succeeds, so a malformed string still
                // returns null even though the catch does not reset it.
                bean = new SendPicBean();
                bean.errcode = jsonObject.optInt("errcode");
                bean.errmsg = jsonObject.optString("errmsg");
                bean.status = jsonObject.optInt("status");
                bean.info = jsonObject.optInt("info");
                bean.statusCode = jsonObject.optInt("statusCode");
                // message and info are read as ints, so a text value that is not a number reads as
                // 0.
                bean.message = jsonObject.optInt("message");
                bean.navTabId = jsonObject.optString("navTabId");
                bean.callbackType = jsonObject.optString("callbackType");
                bean.forwardUrl = jsonObject.optString("forwardUrl");
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj != null) {
                    bean.data = new DataEntity();
                    bean.data.imgurl = dataObj.optString("imgurl");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    public static class DataEntity implements Serializable {
        public String imgurl;
    }
}
