/*
 * Parses a comments response into errcode, errmsg and a list of comments. Each comment has an id,
 * text, praise count, creation time, author name and avatar, all kept as strings.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsBean extends ContentBean {

    public int errcode;
    public String errmsg;
    public List<DataEntity> data;

    public static CommentsBean getBean(String result) {
        CommentsBean mItem = null;
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                CommentsBean b = new CommentsBean();
                b.errcode = jsonObject.optInt("errcode");
                b.errmsg = jsonObject.optString("errmsg");
                JSONArray ja = jsonObject.optJSONArray("data");
                if (ja != null) {
                    b.data = new ArrayList<>();
                    for (int i = 0; i < ja.length(); i++) {
                        DataEntity d = new DataEntity();
                        // An element that is not an object makes this cast throw, so one bad entry
                        // makes getBean return null for the whole list.
                        JSONObject jb = (JSONObject) ja.opt(i);
                        d.id = jb.optString("id");
                        d.comment = jb.optString("comment");
                        d.praise_num = jb.optString("praise_num");
                        // ctime is kept as a string here, whereas BrowseBean reads it as an int,
                        // so callers convert it themselves.
                        d.ctime = jb.optString("ctime");
                        d.avatar = jb.optString("avatar");
                        d.username = jb.optString("username");
                        b.data.add(d);
                    }
                }
                mItem = b;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mItem;
    }

    /**
     * Unlike the other DataEntity classes here, this one does not implement Serializable.
     */
    public static class DataEntity {

        public String id;
        public String comment;
        public String praise_num;
        public String ctime;
        public String username;
        public String avatar;
    }
}
