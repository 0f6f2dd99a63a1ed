/*
 * Converts a JSON response into a list of DataEntity entries, kept in the order of the "data"
 * array. Each entry holds a title, an icon, a url, a flag string and three integer switches:
 * jsbridge, navtivepay and allowshare. Empty input returns null, and so does any exception,
 * including one caused by a non-object array element.
 */
package com.tallario._bean;

import com.tallario.bean.ContentBean;
import com.tallario.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySpaceBean extends ContentBean {
    public int errcode;
    public String errmsg;
    public List<DataEntity> data;

    public static MySpaceBean getBean(String json) {
        MySpaceBean bean = null;
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            bean = new MySpaceBean();
            bean.errcode = jsonObject.optInt("errcode");
            bean.errmsg = jsonObject.optString("errmsg");
            JSONArray array = jsonObject.optJSONArray("data");
            // Without a "data" array, the list stays null instead of empty.
            if (array != null) {
                bean.data = new ArrayList<DataEntity>();
                for (int i = 0; i < array.length(); i++) {
                    DataEntity data = new DataEntity();
                    JSONObject dataObj = (JSONObject) array.opt(i);
                    data.title = dataObj.optString("title");
                    data.icon_3x = dataObj.optString("icon_3x");
                    // The integer switches use optInt, so a missing key or a non-numeric value
                    // reads as 0.
                    data.jsbridge = dataObj.optInt("jsbridge");
                    data.url = dataObj.optString("url");
                    data.navtivepay = dataObj.optInt("navtivepay");
                    data.allowshare = dataObj.optInt("allowshare");
                    data.flag = dataObj.optString("flag");
                    bean.data.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }

    public static class DataEntity {
        public String title;
        public String icon_3x;
        public int jsbridge;
        public String url;
        public int navtivepay;
        public int allowshare;
        public String flag;
    }
}
