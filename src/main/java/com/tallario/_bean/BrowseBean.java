/*
 * Parses a list response into DataEntity objects in array order. Each entry has a title, cover
 * image, video, document id, author uid, nickname, avatar, link and creation time.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowseBean extends ContentBean {

    public int errcode;
    public List<DataEntity> data;
    public String errmsg;

    public static BrowseBean getBean(String result) {
        BrowseBean mItem = null;
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                BrowseBean b = new BrowseBean();
                b.errcode = jsonObject.optInt("errcode");
                b.errmsg = jsonObject.optString("errmsg");
                JSONArray ja = jsonObject.optJSONArray("data");
                if (ja != null) {
                    b.data = new ArrayList<>();
                    for (int i = 0; i < ja.length(); i++) {
                        DataEntity d = new DataEntity();
                        // An element that is not an object makes this cast throw, and getBean then
                        // returns null for the whole response.
                        JSONObject jb = (JSONObject) ja.opt(i);
                        d.titleimg = jb.optString("titleimg");
                        d.video = jb.optString("video");
                        d.docid = jb.optString("docid");
                        d.title = jb.optString("title");
                        d.uid = jb.optString("uid");
                        d.url = jb.optString("url");
                        // ctime is read with optInt, so a missing or non-numeric value becomes 0.
                        d.ctime = jb.optInt("ctime");
                        d.nickname = jb.optString("nickname");
                        d.headimgurl = jb.optString("headimgurl");
                        b.data.add(d);
                    }
                }
                mItem = b;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // null on empty input or any parse error; otherwise a bean whose errcode the caller still
        // has to check.
        return mItem;
    }

    public static class DataEntity implements Serializable {

        public String titleimg;
        public String video;
        public String docid;
        public String title;
        public String uid;
        public String url;
        public int ctime;
        public String nickname;
        public String headimgurl;
    }
}
