/*
 * Parses a JSON response into a LivePublishBean: the top-level errcode and errmsg, plus an
 * optional data object whose seven string fields are copied into a DataEntity. getBean returns
 * null for empty input or for any exception during parsing, so callers must check for null before
 * reading errcode.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class LivePublishBean extends ContentBean {
    public int errcode;
    public String errmsg;
    public DataEntity data;

    /**
     * Missing keys take the org.json defaults: errcode becomes 0 and each string becomes "". If
     * "data" is absent or is not an object, data stays null while errcode and errmsg are still
     * set.
     */
    public static LivePublishBean getBean(String json) {
        LivePublishBean bean = null;
        if (!StringUtils.isEmpty(json)) {
            try {
                bean = new LivePublishBean();
                final JSONObject jsonObject = new JSONObject(json);
                bean.errcode = jsonObject.optInt("errcode");
                bean.errmsg = jsonObject.optString("errmsg");
                final JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj != null) {
                    bean.data = new DataEntity();
                    bean.data.channelid = dataObj.optString("channelid");
                    bean.data.upstream = dataObj.optString("upstream");
                    bean.data.shareurl = dataObj.optString("shareurl");
                    bean.data.sharetxt = dataObj.optString("sharetxt");
                    bean.data.shareicon = dataObj.optString("shareicon");
                    bean.data.title = dataObj.optString("title");
                    bean.data.orientation = dataObj.optString("orientation");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The bean is created before the JSON is parsed, so it has to be reset here;
                // otherwise a malformed string would return an empty bean with errcode 0.
                bean = null;
            }
        }
        return bean;
    }

    public static class DataEntity implements Serializable {
        public String channelid;
        public String upstream;
        public String shareurl;
        public String sharetxt;
        public String shareicon;
        public String title;
        public String orientation;
    }
}
