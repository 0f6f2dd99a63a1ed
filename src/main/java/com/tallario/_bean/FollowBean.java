/*
 * Parses a JSON response into an error code, a message and a list of DataEntity article records.
 * getBean builds a new bean, copies the top-level fields, then walks the "data" array and turns
 * each element into one DataEntity in array order. Any parse or cast failure discards the partial
 * result, so callers get either a complete bean or null.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowBean extends ContentBean {
    /**
     * Reads 0 when the "errcode" key is absent, because optInt falls back to zero.
     */
    public int errcode;
    public String errmsg;
    /**
     * Stays null when the response has no "data" array, while an empty array gives an empty list,
     * so callers must check for both.
     */
    public List<DataEntity> data;

    /**
     * Counts such as favorcount, replycount and pvcount are kept as the strings the JSON gives,
     * while favored, followed, replyneed and replystat are read as ints that default to 0.
     */
    public static class DataEntity implements Serializable {
        public String docid;
        public String uid;
        public String title;
        public String summary;
        public String author;
        public String ptime;
        public String imgstyle;
        public String favorcount;
        public String replycount;
        public int favored;
        public int followed;
        public int replyneed, replystat;
        public String url;
        public String flag;
        public String headimgurl;
        public String shareicon;
        public String pvcount;
        public List<String> imglist;

        public String title_image;
        public String leading_title;
        public String titleimg;

    }


    public static FollowBean getBean(String json) {
        // Null or empty input returns null before any JSON parsing.
        if (StringUtils.isEmpty(json)) return null;
        try {
            FollowBean bean = new FollowBean();
            JSONObject object = new JSONObject(json);
            bean.errcode = object.optInt("errcode");
            bean.errmsg = object.optString("errmsg");
            JSONArray array = object.optJSONArray("data");
            if (array != null) {
                bean.data = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    FollowBean.DataEntity dataEntity = new FollowBean.DataEntity();
                    // An element that is not a JSON object throws ClassCastException here, and a
                    // null element throws on the next read. The catch turns either case into a
                    // null result for the whole response, not just for this element.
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
                    dataEntity.pvcount = j.optString("pvcount");
                    dataEntity.headimgurl = j.optString("headimgurl");
                    dataEntity.shareicon = j.optString("shareicon");
                    // The result for a missing "imglist" depends on StringUtils.toStringList
                    // receiving null.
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
