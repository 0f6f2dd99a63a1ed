/*
 * Parses a list response into a FavHisBean whose data is a flat list of DataEntity records.
 * getBean reads the status fields, then copies each element of the data array key by key into a
 * new DataEntity. A missing data array leaves data null rather than empty, so callers must check
 * it. Any exception during parsing makes getBean return null.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏/历史
 */
public class FavHisBean extends ContentBean{

    public int errcode;
    public String errmsg;
    public List<DataEntity> data;

    public static class DataEntity implements Serializable{
        public String id;
        public String video;
        public String docid;
        public String title;
        public String titleimg;
        public String url;
        public String ptime;
        public String ctime;
        public String uid;
        public String nickname;
        public String headimgurl;
        /**
         * replyneed and replystat are 0 when absent or not numeric, since optInt is used.
         */
        public int replyneed;
        public int replystat;
    }

    public static FavHisBean getBean(String json){
        FavHisBean bean = null;
        if(StringUtils.isEmpty(json)){
            return bean;
        }
        try {
            bean = new FavHisBean();
            JSONObject obj = new JSONObject(json);
            bean.errcode = obj.optInt("errcode");
            bean.errmsg = obj.optString("errmsg");
            JSONArray objData = obj.optJSONArray("data");
            if (objData != null) {
                bean.data = new ArrayList<DataEntity>();
                for (int i = 0; i < objData.length(); i++) {
                    DataEntity entity = new DataEntity();
                    // A non-object element makes the cast throw, and a null element makes the next
                    // optString throw; in both cases the catch returns null for the whole
                    // response.
                    JSONObject object = (JSONObject) objData.opt(i);
                    entity.id=object.optString("id");
                    entity.video=object.optString("video");
                    entity.docid=object.optString("docid");
                    entity.title=object.optString("title");
                    entity.titleimg=object.optString("titleimg");
                    entity.url=object.optString("url");
                    entity.ptime=object.optString("ptime");
                    entity.ctime=object.optString("ctime");
                    entity.uid=object.optString("uid");
                    entity.nickname=object.optString("nickname");
                    entity.headimgurl=object.optString("headimgurl");
                    entity.replyneed=object.optInt("replyneed");
                    entity.replystat=object.optInt("replystat");
                    bean.data.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clears the partly built bean so the caller never gets one filled only up to the
            // failing element.
            bean = null;
        }
        return bean;
    }
}
