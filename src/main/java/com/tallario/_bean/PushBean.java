/*
 * Holds a push payload: a document reference, links, video and title fields, plus the error fields
 * of the response. It can be built directly with the six-argument constructor or parsed from JSON
 * by getBean, which fills the same fields from the "data" object and also sets flagid.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import org.json.JSONObject;

public class PushBean extends ContentBean {
    public String docid;
    public String url;
    public String video;//视频url
    public String title;//标题
    public String titleimg;//标题图

    public int errcode;
    public String errmsg;
    public String type;

    public String flagid;

    public PushBean() {
    }

    /**
     * This constructor leaves errcode, errmsg and flagid at their defaults.
     */
    public PushBean(String mDocid, String mUrl, String mVideo, String mTitle, String mTitleImg, String mType) {
        this.docid = mDocid;
        this.url = mUrl;
        this.video = mVideo;
        this.title = mTitle;
        this.titleimg = mTitleImg;
        this.type = mType;

    }

    public static PushBean getBean(String json) {
        PushBean bean = null;
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The bean is created only after the JSON parses, so a malformed string leaves it null
            // and null is returned; the optString reads that follow do not throw.
            JSONObject jObj = new JSONObject(json);
            bean = new PushBean();
            bean.errcode = jObj.optInt("errcode");
            bean.errmsg = jObj.optString("errmsg");
            JSONObject jTemp = jObj.optJSONObject("data");
            if (jTemp != null) {
                // the payload's "id" is stored as the document id
                bean.docid = jTemp.optString("id");
                bean.type = jTemp.optString("type");
                bean.titleimg = jTemp.optString("titleimg");
                bean.flagid = jTemp.optString("flagid");
                bean.url = jTemp.optString("url");
                bean.video = jTemp.optString("video");
                bean.title = jTemp.optString("title");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
}
