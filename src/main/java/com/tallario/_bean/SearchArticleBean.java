/*
 * Turns a search response JSON string into an error code, a message and a list of article records,
 * using the same steps as FollowBean.getBean and reading the same keys except pvcount. Elements
 * are converted in array order, and any failure while parsing returns null instead of a partial
 * bean.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchArticleBean extends ContentBean {

    /**
     * Defaults to 0 when "errcode" is missing from the response.
     */
    public int errcode;
    public String errmsg;
    /**
     * Null when the "data" key is absent or is not an array; an array that is present but empty
     * gives an empty list.
     */
    public List<DataEntity> data;

    public static class DataEntity implements Serializable {
        public String leading_title;
        public String title_image;
        public String docid;
        public String titleimg;
        public String imgstyle;
        public String title;
        public String ptime;
        /**
         * replyneed, replystat, followed and favored are read with optInt, so absent or
         * non-numeric values become 0.
         */
        public int replyneed;
        public int replystat;
        public String url;
        public int followed;
        public String flag;
        public int favored;
        public String headimgurl;
        public String shareicon;
        public String replycount;
        public String author;
        public String uid;
        public String summary;
        public String favorcount;
        public List<String> imglist;
    }


    public static SearchArticleBean getBean(String json) {
        // Null or empty input returns null without building a bean.
        if (StringUtils.isEmpty(json)) return null;
        try {
            SearchArticleBean bean = new SearchArticleBean();
            JSONObject object = new JSONObject(json);
            bean.errcode = object.optInt("errcode");
            bean.errmsg = object.optString("errmsg");
            JSONArray array = object.optJSONArray("data");
            if (array != null) {
                bean.data = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    DataEntity dataEntity = new DataEntity();
                    // A non-object element makes this cast throw. The catch below then drops every
                    // record parsed so far, and the method returns null.
                    JSONObject j = (JSONObject) array.opt(i);
                    dataEntity.docid = j.optString("docid");
                    dataEntity.uid = j.optString("uid");
                    dataEntity.title = j.optString("title");
                    dataEntity.summary = j.optString("summary");
                    dataEntity.author = j.optString("author");
                    dataEntity.ptime = j.optString("ptime");
                    dataEntity.imgstyle = j.optString("imgstyle");
                    dataEntity.favorcount = j.optString("favorcount");
                    dataEntity.replycount = j.optString("replycount");
                    dataEntity.favored = j.optInt("favored");
                    dataEntity.followed = j.optInt("followed");
                    dataEntity.url = j.optString("url");
                    dataEntity.flag = j.optString("flag");
                    dataEntity.replyneed = j.optInt("replyneed");
                    dataEntity.replystat = j.optInt("replystat");
                    dataEntity.headimgurl = j.optString("headimgurl");
                    dataEntity.shareicon = j.optString("shareicon");
                    // imglist is the only list field; what it holds for a missing array depends on
                    // StringUtils.toStringList receiving null.
                    dataEntity.imglist = StringUtils.toStringList(j.optJSONArray("imglist"));
                    bean.data.add(dataEntity);
                }
            }
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
