/*
 * Parses a category list response: each element of the data array gives a cateid and a name,
 * stored in array order.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityBean extends ContentBean {

    public int errcode;
    public List<DataEntity> data;
    public String errmsg;

    public static CommunityBean getBean(String result) {
        CommunityBean mItem = null;
        if (!StringUtils.isEmpty(result)) {
            try {
                // The bean is created before parsing but is returned only if the whole JSON
                // parses; any exception leaves the result null.
                CommunityBean b = new CommunityBean();
                JSONObject jsonObject = new JSONObject(result);
                b.errcode = jsonObject.optInt("errcode");
                b.errmsg = jsonObject.optString("errmsg");
                JSONArray ja = jsonObject.optJSONArray("data");
                if (ja != null) {
                    b.data = new ArrayList<>();
                    for (int i = 0; i < ja.length(); i++) {
                        DataEntity d = new DataEntity();
                        JSONObject jb = (JSONObject) ja.opt(i);
                        // cateid is read with optString, so a numeric value from the server is
                        // converted to its string form.
                        d.cateid = jb.optString("cateid");
                        d.name = jb.optString("name");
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

        public String cateid;
        public String name;
    }
}
