/*
 * Parses a JSON response string into a SourceBean: a top-level errcode and errmsg plus a list of
 * DataEntity items. Each item holds an articles list, an info block, and a comments block with
 * nested comment entries. getBean builds the whole object tree in one pass and returns null when
 * the input is empty or any step throws, so callers get either a fully built bean or nothing.
 * Missing keys fall back to the org.json defaults: 0 for ints, an empty string for strings, and
 * false for should_show. The nested static classes are Serializable holders with public fields and
 * no logic.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SourceBean extends ContentBean {
    public int errcode;
    public String errmsg;
    public List<DataEntity> data;

    /**
     * Returns null for an empty string. Otherwise errcode and errmsg are always set. data stays
     * null when "data" is absent or not an array, and becomes a list (possibly empty) when it is
     * an array. For example, {"errcode":0,"data":[]} yields errcode 0, errmsg "" and an empty data
     * list.
     */
    public static SourceBean getBean(String jsonStr) {
        if (StringUtils.isEmpty(jsonStr))
            return null;
        try {
            JSONObject rootObj = new JSONObject(jsonStr);
            SourceBean bean = new SourceBean();
            bean.errcode = rootObj.optInt("errcode");
            bean.errmsg = rootObj.optString("errmsg");
            JSONArray dataArray = rootObj.optJSONArray("data");
            if (dataArray != null) {
                // One DataEntity is appended per array element in array order, so index i of data
                // matches index i of the JSON array.
                bean.data = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); ++i) {
                    JSONObject arrayDataJSonObjRoot = dataArray.optJSONObject(i);
                    DataEntity dataEntity = new DataEntity();
                    // The articles, info and comments holders are created before any key is read.
                    // Every DataEntity that gets added therefore has non-null articlesEntities,
                    // infoEntity and commentsEntity, even when the matching JSON block is missing;
                    // their fields then keep Java defaults (null strings, 0 ints).
                    dataEntity.infoEntity = new DataEntity.InfoEntity();
                    dataEntity.articlesEntities = new ArrayList<>();
                    dataEntity.commentsEntity = new DataEntity.CommentsEntity();
                    // media_start_index reads as 0 when the key is missing or not numeric.
                    dataEntity.media_start_index = arrayDataJSonObjRoot.optInt("media_start_index");
                    if (arrayDataJSonObjRoot != null) {
                        // Articles are appended in JSON order. A missing or non-array "articles"
                        // key leaves the pre-created list empty rather than null.
                        JSONArray articles = arrayDataJSonObjRoot.optJSONArray("articles");
                        if (articles != null) {
                            for (int b = 0; b < articles.length(); ++b) {
                                DataEntity.ArticlesEntity articlesEntity = new DataEntity.ArticlesEntity();
                                // optJSONObject gives null for an element that is not an object,
                                // so the next line throws. The outer catch then turns that into a
                                // null result for the whole bean.
                                JSONObject jo = articles.optJSONObject(b);
                                articlesEntity.related_type = jo.optInt("related_type");
                                articlesEntity.article_spm = jo.optString("article_spm");
                                articlesEntity.title = jo.optString("title");
                                articlesEntity.titleimg = jo.optString("titleimg");
                                articlesEntity.color = jo.optString("color");
                                // should_show falls back to false when the key is absent or not a
                                // boolean.
                                articlesEntity.should_show = jo.optBoolean("should_show", false);
                                dataEntity.articlesEntities.add(articlesEntity);
                            }
                        }
                        // Info fields are copied only when "info" is an object; otherwise the
                        // pre-created InfoEntity keeps null strings and zero counts.
                        JSONObject info = arrayDataJSonObjRoot.optJSONObject("info");
                        if (info != null) {
                            dataEntity.infoEntity.replystat = info.optInt("replystat");
                            dataEntity.infoEntity.spm = info.optString("spm");
                            dataEntity.infoEntity.msgid = info.optString("msgid");
                            dataEntity.infoEntity.summary = info.optString("summary");
                            dataEntity.infoEntity.videourl = info.optString("videourl");
                            dataEntity.infoEntity.location = info.optString("location");
                            dataEntity.infoEntity.mobile = info.optString("mobile");
                            dataEntity.infoEntity.uid = info.optString("uid");
                            dataEntity.infoEntity.username = info.optString("username");
                            dataEntity.infoEntity.url = info.optString("url");
                            dataEntity.infoEntity.avatar = info.optString("avatar");
                            dataEntity.infoEntity.ctime = info.optString("ctime");
                            dataEntity.infoEntity.status = info.optInt("status");
                            dataEntity.infoEntity.ip = info.optString("ip");
                            dataEntity.infoEntity.praisecount = info.optInt("praisecount");
                            // StringUtils.toStringList receives null here when "imglist" or
                            // "imglist_thumb" is missing or not an array.
                            dataEntity.infoEntity.imglist = StringUtils.toStringList(info.optJSONArray("imglist"));
                            dataEntity.infoEntity.imglist_thumb = StringUtils.toStringList(info.optJSONArray("imglist_thumb"));
                        }
                        // comments_total and the content entries are read independently, so
                        // comments_total is the count the server sends and need not equal the
                        // number of parsed entries.
                        JSONObject comments = arrayDataJSonObjRoot.optJSONObject("comments");
                        if (comments != null) {
                            dataEntity.commentsEntity.comments_total = comments.optInt("comments_total");
                            JSONArray contentArray = comments.optJSONArray("content");
                            if (contentArray != null) {
                                // contentEntities is created only when "content" is an array. If
                                // comments arrive without content, it stays null while
                                // comments_total may still be set.
                                dataEntity.commentsEntity.contentEntities = new ArrayList<>();
                                for (int c = 0; c < contentArray.length(); ++c) {
                                    DataEntity.CommentsEntity.ContentEntity contentEntity = new DataEntity.CommentsEntity.ContentEntity();
                                    JSONObject jo = contentArray.optJSONObject(c);
                                    contentEntity.id = jo.optString("id");
                                    contentEntity.docid = jo.optString("docid");
                                    contentEntity.username = jo.optString("username");
                                    contentEntity.avatar = jo.optString("avatar");
                                    contentEntity.comment = jo.optString("comment");
                                    contentEntity.praise_num = jo.optInt("praise_num");
                                    contentEntity.ctime = jo.optString("ctime");
                                    contentEntity.status = jo.optInt("status");
                                    contentEntity.cmt_from = jo.optString("cmt_from");
                                    contentEntity.cmt_id = jo.optString("cmt_id");
                                    dataEntity.commentsEntity.contentEntities.add(contentEntity);
                                }
                            }
                        }
                    }
                    bean.data.add(dataEntity);
                }
            }
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * One element of data, built from a single JSON object. The three holders are created for
     * every entry getBean adds, while commentsEntity.contentEntities may still be null.
     */
    public static class DataEntity implements Serializable {
        public List<ArticlesEntity> articlesEntities;
        public InfoEntity infoEntity;
        public int media_start_index;
        public CommentsEntity commentsEntity;

        public static class ArticlesEntity implements Serializable {
            public int related_type;
            public boolean should_show;
            public String article_spm;
            public String url;
            public String title;
            public String titleimg;
            public String color;
        }

        public static class InfoEntity implements Serializable {
            public int replystat;
            public String spm;
            public String msgid;
            public String summary;
            public String videourl;
            public String location;
            public String mobile;
            public String uid;
            public String username;
            public String url;
            public String avatar;
            public String ctime;
            public int status;
            public String ip;
            public int praisecount;
            public List<String> imglist;
            public List<String> imglist_thumb;

        }
        public static class CommentsEntity implements Serializable{
            public int comments_total;
            public List<ContentEntity> contentEntities;
            public static class ContentEntity implements Serializable{
                public String id;
                public String docid;
                public String username;
                public String avatar;
                public String comment;
                public int praise_num;
                public String ctime;
                public int status;
                public String cmt_from;
                public String cmt_id;
            }
        }
    }
}
