/*
 * Parses a JSON response into a ThemeContentBean whose data holds one topic description and a list
 * of HomeItem documents. getBean returns null on empty input or on any exception; on success data
 * itself is non-null. When the "data" object is present, list and topic are both non-null, with
 * topic falling back to an empty TopicEntity if "topic" is missing. Without "data", both stay
 * null.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeContentBean extends ContentBean {
    public int errcode;//  ：Int (0 成功, -1：失败)
    public String errmsg;//  :String
    public DataEntity data;

    public static ThemeContentBean getBean(String jsonStr) {
        if (StringUtils.isEmpty(jsonStr)) return null;
        ThemeContentBean themeBean = null;
        try {
            themeBean = new ThemeContentBean();
            JSONObject rootObj = new JSONObject(jsonStr);
            themeBean.errcode = rootObj.optInt("errcode");
            themeBean.errmsg = rootObj.optString("errmsg");
            // data is created before the "data" key is checked, so a response without it still
            // gives a non-null data whose list and topic are null.
            themeBean.data = new DataEntity();
            JSONObject dataObj = rootObj.optJSONObject("data");
            if (dataObj != null) {
                // Both defaults are set first, so a "data" object lacking "list" or "topic" gives
                // an empty list and a TopicEntity with null fields instead of nulls.
                themeBean.data.list = new ArrayList<>();
                themeBean.data.topic = new DataEntity.TopicEntity();
                // topicObj is looked up here but applied only after the list is filled; the order
                // has no effect on the result.
                JSONObject topicObj = dataObj.optJSONObject("topic");
                JSONArray listArray = dataObj.optJSONArray("list");
                if(listArray != null){
                    for(int i = 0; i < listArray.length(); ++i){
                        JSONObject doc = listArray.optJSONObject(i);
                        // optJSONObject yields null for a non-object entry, and that null is
                        // passed on to getItem unchanged; the result is added in JSON order.
                        HomeItem homeItem = HomeItem.getItem(doc);
                        themeBean.data.list.add(homeItem);
                    }
                }
                if (topicObj != null) {
                    // A fresh TopicEntity replaces the default, so once "topic" is an object, its
                    // missing keys read as "" rather than null.
                    DataEntity.TopicEntity topicEntity = new DataEntity.TopicEntity();
                    topicEntity.id = topicObj.optString("id");
                    topicEntity.name = topicObj.optString("name");
                    topicEntity.title = topicObj.optString("title");
                    topicEntity.titleimg = topicObj.optString("titleimg");
                    topicEntity.summary = topicObj.optString("summary");
                    topicEntity.shareurl = topicObj.optString("shareurl");
                    themeBean.data.topic = topicEntity;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            themeBean = null;
        }
        return themeBean;
    }

    public static class DataEntity implements Serializable {
        public TopicEntity topic;
        public List<HomeItem> list;

        public static class TopicEntity implements Serializable {
            public String id;//   ：课程分类ID
            public String name;//   ：课程名字
            public String title;//    ：课程名字
            public String titleimg;//   ：课程图片
            public String summary;//  :介绍
            public String shareurl;//   ：分享地址
        }
    }

}
