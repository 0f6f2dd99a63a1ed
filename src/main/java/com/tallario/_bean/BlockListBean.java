/*
 * Parses a response whose data is an array of users into a list of DataEntity in array order, each
 * with username, avatar and touid strings.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockListBean extends ContentBean {

    public int errcode;
    public List<DataEntity> data;
    public String errmsg;

    public static BlockListBean getBean(String result) {
        BlockListBean mItem = null;
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                BlockListBean b = new BlockListBean();
                b.errcode = jsonObject.optInt("errcode");
                b.errmsg = jsonObject.optString("errmsg");
                // A missing data array leaves the list null; an empty one gives an empty list.
                JSONArray ja = jsonObject.optJSONArray("data");
                if (ja != null) {
                    b.data = new ArrayList<>();
                    for (int i = 0; i < ja.length(); i++) {
                        DataEntity d = new DataEntity();
                        // Each element must be a JSON object. Any other value makes the cast
                        // throw, and the catch then returns null for the whole response rather
                        // than skipping one entry.
                        JSONObject jb = (JSONObject) ja.opt(i);
                        d.username = jb.optString("username");
                        d.avatar = jb.optString("avatar");
                        d.touid = jb.optString("touid");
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

    public static class DataEntity implements Serializable {

        public String username;
        public String avatar;
        public String touid;
    }
}
